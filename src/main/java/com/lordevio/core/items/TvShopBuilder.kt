package com.lordevio.core.items

import filters.BaseFilter
import filters.TvShopFilter

/**
 * Stateless factory: every invocation constructs a separate TvShopFilter instance for the caller.
 */
internal object TvShopBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = TvShopFilter()
}
