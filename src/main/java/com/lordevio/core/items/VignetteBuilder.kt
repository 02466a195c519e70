package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.VignetteFilter

/**
 * Stateless factory: every invocation returns a new VignetteFilter.
 */
internal object VignetteBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = VignetteFilter()
}
