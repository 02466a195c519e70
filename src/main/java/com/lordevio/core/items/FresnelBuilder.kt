package com.lordevio.core.items

import filters.BaseFilter
import filters.FresnelFilter

/**
 * Stateless factory: every invocation constructs a separate FresnelFilter instance for the caller.
 */
internal object FresnelBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = FresnelFilter()
}
