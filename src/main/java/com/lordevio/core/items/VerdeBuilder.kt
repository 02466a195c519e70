package com.lordevio.core.items

import filters.BaseFilter
import filters.VerdeFilter

/**
 * Stateless factory: every invocation constructs a separate VerdeFilter instance for the caller.
 */
internal object VerdeBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = VerdeFilter()
}
