/*
 * Factory used by Filter.Lsd: each invoke builds a fresh LsdFilter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.LsdFilter

internal object LsdBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = LsdFilter()
}
