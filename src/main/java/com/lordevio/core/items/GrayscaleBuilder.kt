package com.lordevio.core.items

import filters.BaseFilter
import filters.GrayscaleFilter

/**
 * Stateless factory: every invocation returns a new GrayscaleFilter, never a shared one.
 */
internal object GrayscaleBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = GrayscaleFilter()
}
