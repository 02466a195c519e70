package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.AnaglyphTokyoFilter

/**
 * Stateless factory: every invocation returns a new AnaglyphTokyoFilter.
 */
internal object TokyoBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = AnaglyphTokyoFilter()
}
