package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.InvertFilter

/**
 * Stateless factory: every invocation returns a new InvertFilter.
 */
internal object InvertBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = InvertFilter()
}
