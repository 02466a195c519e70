/*
 * Factory used by Filter.Dawnbringer: each invoke builds a new DawnbringerFilter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.DawnbringerFilter

internal object DawnbringerBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = DawnbringerFilter()
}
