package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.CrossStitchingFilter

/**
 * Stateless factory: every invocation returns a new CrossStitchingFilter.
 */
internal object CrossStitchingBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = CrossStitchingFilter()
}
