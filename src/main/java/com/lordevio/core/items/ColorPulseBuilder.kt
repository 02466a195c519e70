/*
 * Factory used by Filter.ColorPulse: each invoke builds a new ColorPulseFilter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.ColorPulseFilter

internal object ColorPulseBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = ColorPulseFilter()
}
