package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.Natural02Filter

/**
 * Stateless factory: every invocation returns a new Natural02Filter.
 */
internal object Natural02Builder : () -> BaseFilter {
    override fun invoke(): BaseFilter = Natural02Filter()
}
