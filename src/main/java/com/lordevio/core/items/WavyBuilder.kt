package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.WavyFilter

/**
 * Stateless factory: every invocation returns a new WavyFilter.
 */
internal object WavyBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = WavyFilter()
}
