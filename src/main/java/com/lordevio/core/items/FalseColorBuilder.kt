package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.FalseColorFilter

/**
 * Stateless factory: every invocation returns a new FalseColorFilter.
 */
internal object FalseColorBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = FalseColorFilter()
}
