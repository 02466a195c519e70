package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.UltravioletFilter

/**
 * Stateless factory: every invocation returns a new UltravioletFilter.
 */
internal object UltravioletBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = UltravioletFilter()
}
