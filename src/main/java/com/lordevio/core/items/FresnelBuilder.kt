/*
 * Factory used by Filter.Fresnel: each invoke builds a fresh FresnelFilter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.FresnelFilter

internal object FresnelBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = FresnelFilter()
}
