package com.lordevio.core.items

import filters.BaseFilter
import filters.HazeFilter

/**
 * Stateless factory: every invocation returns a new HazeFilter, never a shared one.
 */
internal object HazeBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = HazeFilter()
}
