package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.ReptileFilter

/**
 * Stateless factory: every invocation returns a new ReptileFilter.
 */
internal object ReptileBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = ReptileFilter()
}
