package com.lordevio.core.items

import filters.BaseFilter
import filters.SplitColorFilter

/**
 * Stateless factory: every invocation returns a new SplitColorFilter, never a shared one.
 */
internal object SplitColorBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = SplitColorFilter()
}
