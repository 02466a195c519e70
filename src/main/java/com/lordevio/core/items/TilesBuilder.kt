/*
 * Factory used by Filter.Tiles: each invoke builds a fresh TilesFilter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.TilesFilter

internal object TilesBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = TilesFilter()
}
