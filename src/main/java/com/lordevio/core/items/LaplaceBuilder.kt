package com.lordevio.core.items

import filters.BaseFilter
import filters.LaplaceFilter

/**
 * Stateless factory: every invocation constructs a separate LaplaceFilter instance for the caller.
 */
internal object LaplaceBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = LaplaceFilter()
}
