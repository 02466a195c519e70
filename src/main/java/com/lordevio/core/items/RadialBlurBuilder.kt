/*
 * Factory used by Filter.RadialBlur: each invoke builds a new RadialBlurFilter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.RadialBlurFilter

internal object RadialBlurBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = RadialBlurFilter()
}
