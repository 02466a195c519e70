/*
 * Factory used by Filter.CGAColorSpace: each invoke builds a new CGAColorSpaceFilter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.CGAColorSpaceFilter

internal object CGAColorSpaceBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = CGAColorSpaceFilter()
}
