package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.OriginalFilter

/**
 * Stateless factory: every invocation returns a new OriginalFilter.
 */
internal object OriginalBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = OriginalFilter()
}
