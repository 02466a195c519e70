/*
 * Factory used by Filter.Turquoise: each invoke builds a new TurquoiseFilter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.TurquoiseFilter

internal object TurquoiseBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = TurquoiseFilter()
}
