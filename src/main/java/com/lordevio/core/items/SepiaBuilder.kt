/*
 * Factory used by Filter.Sepia: each invoke builds a fresh SepiaFilter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.SepiaFilter

internal object SepiaBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = SepiaFilter()
}
