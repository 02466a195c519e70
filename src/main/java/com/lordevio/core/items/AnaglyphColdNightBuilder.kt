/*
 * Factory used by Filter.AnaglyphColdNight: each invoke builds a fresh AnaglyphColdNightFilter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.AnaglyphColdNightFilter

internal object AnaglyphColdNightBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = AnaglyphColdNightFilter()
}
