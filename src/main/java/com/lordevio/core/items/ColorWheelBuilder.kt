package com.lordevio.core.items

import filters.BaseFilter
import filters.ColorWheelFilter

/**
 * Stateless factory: every invocation returns a new ColorWheelFilter, never a shared one.
 */
internal object ColorWheelBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = ColorWheelFilter()
}
