package com.lordevio.core.items

import filters.BaseFilter
import filters.DawnbringerFilter

/**
 * Stateless factory: every invocation returns a new DawnbringerFilter, never a shared one.
 */
internal object DawnbringerBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = DawnbringerFilter()
}
