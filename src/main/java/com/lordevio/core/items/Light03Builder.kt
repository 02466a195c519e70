package com.lordevio.core.items

import filters.BaseFilter
import filters.Light03Filter

/**
 * Stateless factory: every invocation returns a new Light03Filter, never a shared one.
 */
internal object Light03Builder : () -> BaseFilter {
    override fun invoke(): BaseFilter = Light03Filter()
}
