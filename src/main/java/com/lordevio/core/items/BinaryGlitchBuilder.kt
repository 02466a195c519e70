package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.BinaryGlitchFilter

/**
 * Stateless factory: every invocation returns a new BinaryGlitchFilter.
 */
internal object BinaryGlitchBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = BinaryGlitchFilter()
}
