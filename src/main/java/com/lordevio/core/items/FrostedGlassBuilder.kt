package com.lordevio.core.items

import filters.BaseFilter
import filters.FrostedGlassFilter

/**
 * Stateless factory: every invocation constructs a separate FrostedGlassFilter instance for the
 * caller.
 */
internal object FrostedGlassBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = FrostedGlassFilter()
}
