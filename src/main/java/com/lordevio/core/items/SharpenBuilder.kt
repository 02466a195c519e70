package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.SharpenFilter

/**
 * Stateless factory: every invocation returns a new SharpenFilter.
 */
internal object SharpenBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = SharpenFilter()
}
