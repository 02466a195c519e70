/*
 * Factory used by Filter.Filter7: each invoke builds a new VanillaSky01Filter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.VanillaSky01Filter

internal object VanillaSky01Builder : () -> BaseFilter {
    override fun invoke(): BaseFilter = VanillaSky01Filter()
}
