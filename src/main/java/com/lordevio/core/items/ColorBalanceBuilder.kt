/*
 * Factory used by Filter.ColorBalance: each invoke builds a new ColorBalanceFilter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.ColorBalanceFilter

internal object ColorBalanceBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = ColorBalanceFilter()
}
