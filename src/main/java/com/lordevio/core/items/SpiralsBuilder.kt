package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.SpiralsFilter

/**
 * Stateless factory: every invocation returns a new SpiralsFilter.
 */
internal object SpiralsBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = SpiralsFilter()
}
