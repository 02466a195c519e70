package com.lordevio.core.items

import filters.BaseFilter
import filters.RadialBlurFilter

/**
 * Stateless factory: every invocation constructs a separate RadialBlurFilter instance for the
 * caller.
 */
internal object RadialBlurBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = RadialBlurFilter()
}
