package com.lordevio.core.items

import filters.BaseFilter
import filters.ColorPulseFilter

/**
 * Stateless factory: every invocation returns a new ColorPulseFilter, never a shared one.
 */
internal object ColorPulseBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = ColorPulseFilter()
}
