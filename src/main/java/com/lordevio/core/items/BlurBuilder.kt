package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.BlurFilter

/**
 * Stateless factory: every invocation returns a new BlurFilter.
 */
internal object BlurBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = BlurFilter()
}
