package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.Light02Filter

/**
 * Stateless factory: every invocation returns a new Light02Filter.
 */
internal object Light02Builder : () -> BaseFilter {
    override fun invoke(): BaseFilter = Light02Filter()
}
