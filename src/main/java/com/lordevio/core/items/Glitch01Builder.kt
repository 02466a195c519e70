package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.Glitch01Filter

/**
 * Stateless factory: every invocation returns a new Glitch01Filter.
 */
internal object Glitch01Builder : () -> BaseFilter {
    override fun invoke(): BaseFilter = Glitch01Filter()
}
