package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.HolaFilter

/**
 * Stateless factory: every invocation returns a new HolaFilter.
 */
internal object HolaBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = HolaFilter()
}
