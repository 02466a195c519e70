package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.VanillaSky03Filter

/**
 * Stateless factory: every invocation returns a new VanillaSky03Filter.
 */
internal object VanillaSky03Builder : () -> BaseFilter {
    override fun invoke(): BaseFilter = VanillaSky03Filter()
}
