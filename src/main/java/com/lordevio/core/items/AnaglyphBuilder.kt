package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.AnaglyphFilter

/**
 * Stateless factory: every invocation returns a new AnaglyphFilter.
 */
internal object AnaglyphBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = AnaglyphFilter()
}
