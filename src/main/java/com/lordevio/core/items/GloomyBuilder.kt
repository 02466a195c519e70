package com.lordevio.core.items

import filters.BaseFilter
import filters.GloomyFilter

/**
 * Stateless factory: every invocation returns a new GloomyFilter, never a shared one.
 */
internal object GloomyBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = GloomyFilter()
}
