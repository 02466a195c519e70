package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.PsychedelicFilter

/**
 * Stateless factory: every invocation returns a new PsychedelicFilter.
 */
internal object PsychedelicBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = PsychedelicFilter()
}
