package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.DrunkFilter

/**
 * Stateless factory: every invocation returns a new DrunkFilter.
 */
internal object DrunkBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = DrunkFilter()
}
