package com.lordevio.core.items

import filters.BaseFilter
import filters.TurquoiseFilter

/**
 * Stateless factory: every invocation constructs a separate TurquoiseFilter instance for the
 * caller.
 */
internal object TurquoiseBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = TurquoiseFilter()
}
