package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.ThermalFilter

/**
 * Stateless factory: every invocation returns a new ThermalFilter.
 */
internal object ThermalBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = ThermalFilter()
}
