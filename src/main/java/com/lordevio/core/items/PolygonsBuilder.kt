/*
 * Factory used by Filter.Polygons: each invoke builds a fresh PolygonsFilter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.PolygonsFilter

internal object PolygonsBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = PolygonsFilter()
}
