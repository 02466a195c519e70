package com.lordevio.core.items

import filters.BaseFilter
import filters.RombusFilter

/**
 * Stateless factory: every invocation constructs a separate RombusFilter instance for the caller.
 */
internal object RombusBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = RombusFilter()
}
