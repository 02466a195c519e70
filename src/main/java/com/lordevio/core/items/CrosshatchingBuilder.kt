package com.lordevio.core.items

import filters.BaseFilter
import filters.CrosshatchingFilter

/**
 * Stateless factory: every invocation returns a new CrosshatchingFilter, never a shared one.
 */
internal object CrosshatchingBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = CrosshatchingFilter()
}
