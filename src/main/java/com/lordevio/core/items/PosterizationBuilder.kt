/*
 * Factory used by Filter.Posterization: each invoke builds a new PosterizationFilter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.PosterizationFilter

internal object PosterizationBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = PosterizationFilter()
}
