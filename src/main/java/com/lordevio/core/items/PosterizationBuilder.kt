package com.lordevio.core.items

import filters.BaseFilter
import filters.PosterizationFilter

/**
 * Stateless factory: every invocation constructs a separate PosterizationFilter instance for the
 * caller.
 */
internal object PosterizationBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = PosterizationFilter()
}
