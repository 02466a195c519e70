package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.FixedToneFilter

/**
 * Stateless factory: every invocation returns a new FixedToneFilter.
 */
internal object FixedToneBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = FixedToneFilter()
}
