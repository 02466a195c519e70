/*
 * Factory used by Filter.ColorWheel: each invoke builds a new ColorWheelFilter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.ColorWheelFilter

internal object ColorWheelBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = ColorWheelFilter()
}
