package com.lordevio.core.items

import filters.BaseFilter
import filters.AnaglyphColdNightFilter

/**
 * Stateless factory: every invocation constructs a separate AnaglyphColdNightFilter instance.
 */
internal object AnaglyphColdNightBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = AnaglyphColdNightFilter()
}
