/*
 * Factory used by Filter.Violet: each invoke builds a fresh VioletFilter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.VioletFilter

internal object VioletBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = VioletFilter()
}
