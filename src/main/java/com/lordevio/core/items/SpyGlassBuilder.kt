/*
 * Factory used by Filter.SpyGlass: each invoke builds a fresh SpyGlassFilter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.SpyGlassFilter

internal object SpyGlassBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = SpyGlassFilter()
}
