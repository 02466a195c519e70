package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.Tinted03Filter

/**
 * Stateless factory: every invocation returns a new Tinted03Filter.
 */
internal object Tinted03Builder : () -> BaseFilter {
    override fun invoke(): BaseFilter = Tinted03Filter()
}
