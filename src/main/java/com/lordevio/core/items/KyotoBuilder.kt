package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.AnaglyphKyotoFilter

/**
 * Stateless factory: every invocation returns a new AnaglyphKyotoFilter.
 */
internal object KyotoBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = AnaglyphKyotoFilter()
}
