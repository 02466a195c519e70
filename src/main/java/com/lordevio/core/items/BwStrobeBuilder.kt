/*
 * Factory used by Filter.BwStrobe: each invoke builds a fresh BwStrobeFilter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.BwStrobeFilter

internal object BwStrobeBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = BwStrobeFilter()
}
