/*
 * Factory used by Filter.Filter8: each invoke builds a new Vintage02Filter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.Vintage02Filter

internal object Vintage02Builder : () -> BaseFilter {
    override fun invoke(): BaseFilter = Vintage02Filter()
}
