/*
 * Factory used by Filter.Verde: each invoke builds a fresh VerdeFilter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.VerdeFilter

internal object VerdeBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = VerdeFilter()
}
