package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.NightVisionFilter

/**
 * Stateless factory: every invocation returns a new NightVisionFilter.
 */
internal object NightVisionBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = NightVisionFilter()
}
