package com.lordevio.core.filter.multi

import com.lordevio.core.filter.GlFilter
import com.lordevio.ui.edit.player.property.Property

/**
 * A filter together with the part of the video it applies to (property.start..property.end, as
 * fractions 0..1 of the video).
 */
class FilterRange(val filter: GlFilter, val property: Property<*>) {

    fun isActive(position: Float) = position >= property.start && position <= property.end
}
