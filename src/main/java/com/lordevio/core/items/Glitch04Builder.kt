package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.Glitch04Filter

/**
 * Stateless factory: every invocation returns a new Glitch04Filter.
 */
internal object Glitch04Builder : () -> BaseFilter {
    override fun invoke(): BaseFilter = Glitch04Filter()
}
