package com.lordevio.core.items

import filters.BaseFilter
import filters.SepiaFilter

/**
 * Stateless factory: every invocation returns a new SepiaFilter, never a shared one.
 */
internal object SepiaBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = SepiaFilter()
}
