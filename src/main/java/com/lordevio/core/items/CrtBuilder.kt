package com.lordevio.core.items

import filters.BaseFilter
import filters.CrtFilter

/**
 * Stateless factory: every invocation returns a new CrtFilter, never a shared one.
 */
internal object CrtBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = CrtFilter()
}
