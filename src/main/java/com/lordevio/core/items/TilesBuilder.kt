package com.lordevio.core.items

import filters.BaseFilter
import filters.TilesFilter

/**
 * Stateless factory: every invocation constructs a separate TilesFilter instance for the caller.
 */
internal object TilesBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = TilesFilter()
}
