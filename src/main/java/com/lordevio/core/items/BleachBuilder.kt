package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.BleachFilter

/**
 * Stateless factory: every invocation returns a new BleachFilter.
 */
internal object BleachBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = BleachFilter()
}
