package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.Glitch02Filter

/**
 * Stateless factory: every invocation returns a new Glitch02Filter.
 */
internal object Glitch02Builder : () -> BaseFilter {
    override fun invoke(): BaseFilter = Glitch02Filter()
}
