package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.AnaglyphNaganoFilter

/**
 * Stateless factory: every invocation returns a new AnaglyphNaganoFilter.
 */
internal object NaganoBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = AnaglyphNaganoFilter()
}
