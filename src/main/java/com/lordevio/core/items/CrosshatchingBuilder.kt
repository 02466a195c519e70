/*
 * Factory used by Filter.Crosshatching: each invoke builds a new CrosshatchingFilter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.CrosshatchingFilter

internal object CrosshatchingBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = CrosshatchingFilter()
}
