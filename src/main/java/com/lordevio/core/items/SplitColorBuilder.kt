/*
 * Factory used by Filter.SplitColor: each invoke builds a new SplitColorFilter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.SplitColorFilter

internal object SplitColorBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = SplitColorFilter()
}
