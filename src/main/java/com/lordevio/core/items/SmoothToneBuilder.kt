package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.SmoothToneFilter

/**
 * Stateless factory: every invocation returns a new SmoothToneFilter.
 */
internal object SmoothToneBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = SmoothToneFilter()
}
