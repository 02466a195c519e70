package com.lordevio.core.items

import filters.BaseFilter
import filters.SpyGlassFilter

/**
 * Stateless factory: every invocation constructs a separate SpyGlassFilter instance for the
 * caller.
 */
internal object SpyGlassBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = SpyGlassFilter()
}
