package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.AnaglyphJapanFilter

/**
 * Stateless factory: every invocation returns a new AnaglyphJapanFilter.
 */
internal object JapanBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = AnaglyphJapanFilter()
}
