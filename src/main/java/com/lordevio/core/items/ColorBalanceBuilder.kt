package com.lordevio.core.items

import filters.BaseFilter
import filters.ColorBalanceFilter

/**
 * Stateless factory: every invocation returns a new ColorBalanceFilter, never a shared one.
 */
internal object ColorBalanceBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = ColorBalanceFilter()
}
