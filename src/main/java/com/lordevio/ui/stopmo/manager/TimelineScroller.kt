package com.lordevio.ui.stopmo.manager

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller

/**
 * Scrolls the frame strip at the pace of playback, one item ([itemWidth] px) per frame time, and
 * stops with the target item centred. [duration] is the whole way in px.
 */
class TimelineScroller(
    context: Context,
    private val layoutManager: LinearLayoutManager,
    val duration: Int,
    private val itemWidth: Int
) : LinearSmoothScroller(context) {

    override fun computeScrollVectorForPosition(targetPosition: Int) =
        layoutManager.computeScrollVectorForPosition(targetPosition)

    // The speed is set here, not in calculateSpeedPerPixel, which the base class calls from its
    // constructor, before itemWidth is set.
    override fun calculateTimeForScrolling(dx: Int): Int =
        Math.ceil(Math.abs(dx) * FRAME_TIME_MS / maxOf(itemWidth, 1).toDouble()).toInt()

    override fun calculateTimeForDeceleration(dx: Int): Int = calculateTimeForScrolling(dx)

    override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int =
        (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2

    companion object {
        /** 8 frames a second. */
        const val FRAME_TIME_MS = 125.0
    }
}
