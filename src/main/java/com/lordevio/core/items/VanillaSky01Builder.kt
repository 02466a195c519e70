package com.lordevio.core.items

import filters.BaseFilter
import filters.VanillaSky01Filter

/**
 * Stateless factory: every invocation returns a new VanillaSky01Filter, never a shared one.
 */
internal object VanillaSky01Builder : () -> BaseFilter {
    override fun invoke(): BaseFilter = VanillaSky01Filter()
}
