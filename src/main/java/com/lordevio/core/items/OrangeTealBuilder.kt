package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.OrangeTealFilter

/**
 * Stateless factory: every invocation returns a new OrangeTealFilter.
 */
internal object OrangeTealBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = OrangeTealFilter()
}
