/*
 * Factory used by Filter.Pixelation: each invoke builds a new PixelationFilter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.PixelationFilter

internal object PixelationBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = PixelationFilter()
}
