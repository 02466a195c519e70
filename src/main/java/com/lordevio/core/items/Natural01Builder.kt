package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.Natural01Filter

/**
 * Stateless factory: every invocation returns a new Natural01Filter.
 */
internal object Natural01Builder : () -> BaseFilter {
    override fun invoke(): BaseFilter = Natural01Filter()
}
