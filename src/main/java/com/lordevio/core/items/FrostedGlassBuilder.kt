/*
 * Factory used by Filter.FrostedGlass: each invoke builds a new FrostedGlassFilter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.FrostedGlassFilter

internal object FrostedGlassBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = FrostedGlassFilter()
}
