/*
 * Factory used by Filter.Haze: each invoke builds a fresh HazeFilter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.HazeFilter

internal object HazeBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = HazeFilter()
}
