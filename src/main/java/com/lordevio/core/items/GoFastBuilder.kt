package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.GoFastFilter

/**
 * Stateless factory: every invocation returns a new GoFastFilter.
 */
internal object GoFastBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = GoFastFilter()
}
