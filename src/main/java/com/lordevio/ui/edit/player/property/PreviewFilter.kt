package com.lordevio.ui.edit.player.property

import com.lordevio.core.filter.GlFilter
import com.lordevio.core.filter.multi.FilterRange
import com.lordevio.core.filter.multi.MultiFilter
import com.lordevio.core.items.Filter
import com.lordevio.core.items.Frame
import com.lordevio.core.items.Item

/**
 * The filter the player shows while editing: the ranges of the placed properties, each at its
 * time.
 */
class PreviewFilter(ranges: List<FilterRange>, private val durationMs: Long) : MultiFilter(ranges, durationMs) {

    /**
     * The same ranges plus the item over the whole video, to preview the item before it is
     * placed.
     */
    fun append(item: Item): GlFilter {
        val range = when (item) {
            is Filter -> FilterProperty(item).toRange()
            is Frame -> FrameProperty(item).toRange()
            else -> return this
        }
        return PreviewFilter(ranges + range, durationMs)
    }
}
