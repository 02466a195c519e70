/*
 * Factory used by Filter.Rombus: each invoke builds a fresh RombusFilter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.RombusFilter

internal object RombusBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = RombusFilter()
}
