package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.LowQualityFilter

/**
 * Stateless factory: every invocation returns a new LowQualityFilter.
 */
internal object LowQualityBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = LowQualityFilter()
}
