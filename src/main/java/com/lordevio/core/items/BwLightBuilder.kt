/*
 * Factory used by Filter.BwLight: each invoke builds a fresh BwLightFilter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.BwLightFilter

internal object BwLightBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = BwLightFilter()
}
