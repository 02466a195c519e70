package com.lordevio.core.items

import filters.BaseFilter
import filters.BwStrobeFilter

/**
 * Stateless factory: every invocation returns a new BwStrobeFilter, never a shared one.
 */
internal object BwStrobeBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = BwStrobeFilter()
}
