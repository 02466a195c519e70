package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.SolarizationFilter

/**
 * Stateless factory: every invocation returns a new SolarizationFilter.
 */
internal object SolarizationBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = SolarizationFilter()
}
