package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.MirrorLtrFilter

/**
 * Stateless factory: every invocation returns a new MirrorLtrFilter.
 */
internal object MirrorLtrBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = MirrorLtrFilter()
}
