package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.FisheyeFilter

/**
 * Stateless factory: every invocation returns a new FisheyeFilter.
 */
internal object FisheyeBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = FisheyeFilter()
}
