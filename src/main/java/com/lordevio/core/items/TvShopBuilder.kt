/*
 * Factory used by Filter.TvShop: each invoke builds a fresh TvShopFilter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.TvShopFilter

internal object TvShopBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = TvShopFilter()
}
