package com.lordevio.core.items

import filters.BaseFilter
import filters.OldMovieFilter

/**
 * Stateless factory: every invocation returns a new OldMovieFilter, never a shared one.
 */
internal object OldMovieBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = OldMovieFilter()
}
