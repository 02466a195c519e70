/*
 * Factory used by Filter.OldMovie: each invoke builds a fresh OldMovieFilter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.OldMovieFilter

internal object OldMovieBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = OldMovieFilter()
}
