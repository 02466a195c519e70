package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.WarpFilter

/**
 * Stateless factory: every invocation returns a new WarpFilter.
 */
internal object WarpBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = WarpFilter()
}
