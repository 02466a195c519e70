package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.RainFilter

/**
 * Stateless factory: every invocation returns a new RainFilter.
 */
internal object RainBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = RainFilter()
}
