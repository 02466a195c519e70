package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.Natural02Filter

/**
 * Stateless factory: every invocation constructs a separate Natural02Filter instance for the
 * caller.
 */
internal object Natural03Builder : () -> BaseFilter {
    override fun invoke(): BaseFilter = Natural02Filter()
}
