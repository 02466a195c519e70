package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.Natural03Filter

/**
 * Stateless factory: every invocation returns a new Natural03Filter.
 */
internal object Natural03Builder : () -> BaseFilter {
    override fun invoke(): BaseFilter = Natural03Filter()
}
