package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.FireFilter

/**
 * Stateless factory: every invocation returns a new FireFilter.
 */
internal object FireBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = FireFilter()
}
