package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.MirrorTtbFilter

/**
 * Stateless factory: every invocation returns a new MirrorTtbFilter.
 */
internal object MirrorTtbBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = MirrorTtbFilter()
}
