package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.SnowFilter

/**
 * Stateless factory: every invocation returns a new SnowFilter.
 */
internal object SnowBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = SnowFilter()
}
