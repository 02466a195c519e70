package com.lordevio.core.items

import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.core.filter.filters.NoisyMirrorFilter

/**
 * Stateless factory: every invocation returns a new NoisyMirrorFilter.
 */
internal object NoisyMirrorBuilder : () -> BaseFilter {
    override fun invoke(): BaseFilter = NoisyMirrorFilter()
}
