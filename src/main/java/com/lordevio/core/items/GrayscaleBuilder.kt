/*
 * Factory used by Filter.Grayscale: each invoke builds a new GrayscaleFilter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.GrayscaleFilter

internal object GrayscaleBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = GrayscaleFilter()
}
