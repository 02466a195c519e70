package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.Light01Filter

/**
 * Stateless factory: every invocation returns a new Light01Filter.
 */
internal object Light01Builder : () -> BaseFilter {
    override fun invoke(): BaseFilter = Light01Filter()
}
