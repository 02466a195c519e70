/*
 * Factory used by Filter.Laplace: each invoke builds a fresh LaplaceFilter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.LaplaceFilter

internal object LaplaceBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = LaplaceFilter()
}
