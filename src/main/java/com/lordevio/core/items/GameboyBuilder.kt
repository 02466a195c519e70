package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.GameboyFilter

/**
 * Stateless factory: every invocation returns a new GameboyFilter.
 */
internal object GameboyBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = GameboyFilter()
}
