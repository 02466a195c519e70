package com.lordevio.core.filter.multi

import com.lordevio.core.filter.GlFilter
import com.lordevio.core.filter.GlFilterGroup
import com.lordevio.core.filter.composer.Timable

/**
 * Applies each range's filter only while the time lies inside its range, in list order. setTime
 * takes the position in seconds; durationMs is the length of the video.
 */
open class MultiFilter(val ranges: List<FilterRange>, private val durationMs: Long) :
    GlFilterGroup(ranges.map { it.filter }), Timable {

    private var position = 0f

    override fun setTime(time: Float) {
        position = if (durationMs > 0) time * 1000f / durationMs else 0f
        ranges.forEach { (it.filter as? Timable)?.setTime(time) }
    }

    override fun activeFilters(): List<GlFilter> =
        ranges.filter { it.isActive(position) }.map { it.filter }
}
