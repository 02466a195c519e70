package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.PlasmaFilter

/**
 * Stateless factory: every invocation returns a new PlasmaFilter.
 */
internal object PlasmaBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = PlasmaFilter()
}
