package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.HalftoneFilter

/**
 * Stateless factory: every invocation returns a new HalftoneFilter.
 */
internal object HalftoneBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = HalftoneFilter()
}
