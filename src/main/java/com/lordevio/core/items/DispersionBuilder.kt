/*
 * Factory used by Filter.Dispersion: each invoke builds a new DispersionFilter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.DispersionFilter

internal object DispersionBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = DispersionFilter()
}
