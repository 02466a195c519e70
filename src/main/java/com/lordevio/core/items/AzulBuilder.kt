package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.AzulFilter

/**
 * Stateless factory: every invocation returns a new AzulFilter.
 */
internal object AzulBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = AzulFilter()
}
