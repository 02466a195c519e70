/*
 * Factory used by Filter.Crt: each invoke builds a fresh CrtFilter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.CrtFilter

internal object CrtBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = CrtFilter()
}
