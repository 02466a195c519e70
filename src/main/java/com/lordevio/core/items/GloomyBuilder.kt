/*
 * Factory used by Filter.Gloomy: each invoke builds a fresh GloomyFilter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.GloomyFilter

internal object GloomyBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = GloomyFilter()
}
