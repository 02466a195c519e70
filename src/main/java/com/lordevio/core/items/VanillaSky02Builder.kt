package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.VanillaSky02Filter

/**
 * Stateless factory: every invocation returns a new VanillaSky02Filter.
 */
internal object VanillaSky02Builder : () -> BaseFilter {
    override fun invoke(): BaseFilter = VanillaSky02Filter()
}
