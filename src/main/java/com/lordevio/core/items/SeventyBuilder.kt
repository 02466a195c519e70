package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.SeventyFilter

/**
 * Stateless factory: every invocation returns a new SeventyFilter.
 */
internal object SeventyBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = SeventyFilter()
}
