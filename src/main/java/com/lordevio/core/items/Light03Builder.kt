/*
 * Factory used by Filter.Filter14: each invoke builds a fresh Light03Filter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.Light03Filter

internal object Light03Builder : () -> BaseFilter {
    override fun invoke(): BaseFilter = Light03Filter()
}
