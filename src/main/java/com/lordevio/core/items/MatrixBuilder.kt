/*
 * Factory used by Filter.Matrix: each invoke builds a fresh MatrixFilter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.MatrixFilter

internal object MatrixBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = MatrixFilter()
}
