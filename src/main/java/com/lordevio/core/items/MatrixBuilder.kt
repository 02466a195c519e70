package com.lordevio.core.items

import filters.BaseFilter
import filters.MatrixFilter

/**
 * Stateless factory: every invocation constructs a separate MatrixFilter instance for the caller.
 */
internal object MatrixBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = MatrixFilter()
}
