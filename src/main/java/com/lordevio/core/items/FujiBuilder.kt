package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.AnaglyphFujiFilter

/**
 * Stateless factory: every invocation returns a new AnaglyphFujiFilter.
 */
internal object FujiBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = AnaglyphFujiFilter()
}
