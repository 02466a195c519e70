package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.BlackBodyFilter

/**
 * Stateless factory: every invocation returns a new BlackBodyFilter.
 */
internal object BlackBodyBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = BlackBodyFilter()
}
