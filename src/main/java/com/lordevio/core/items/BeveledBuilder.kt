package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.BeveledFilter

/**
 * Stateless factory: every invocation returns a new BeveledFilter.
 */
internal object BeveledBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = BeveledFilter()
}
