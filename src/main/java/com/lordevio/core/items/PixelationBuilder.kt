package com.lordevio.core.items

import filters.BaseFilter
import filters.PixelationFilter

/**
 * Stateless factory: every invocation constructs a separate PixelationFilter instance for the
 * caller.
 */
internal object PixelationBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = PixelationFilter()
}
