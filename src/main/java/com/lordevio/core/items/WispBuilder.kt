package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.WispFilter

/**
 * Stateless factory: every invocation returns a new WispFilter.
 */
internal object WispBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = WispFilter()
}
