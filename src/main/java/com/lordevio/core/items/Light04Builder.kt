/*
 * Factory used by Filter.Filter9: each invoke builds a fresh Light04Filter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.Light04Filter

internal object Light04Builder : () -> BaseFilter {
    override fun invoke(): BaseFilter = Light04Filter()
}
