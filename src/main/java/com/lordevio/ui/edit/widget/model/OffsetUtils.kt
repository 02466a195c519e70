/*
 * Maps between timeline milliseconds and pixel offsets over an ordered list of frame models,
 * interpolating linearly inside the first frame that matches; a null list gives 0, or -1 for
 * indexOfSegment.
 */
package com.lordevio.ui.edit.widget.model

fun List<FrameModelView>?.offset(positionMs: Long): Int = this?.let { items ->
    items.forEach {
        if (it.startMs <= positionMs && it.endMs >= positionMs) {
            // Example: a frame of 1000..2000 ms drawn over 0..100 px, at position 1500, gives
            // progress 0.5 and offset 50.
            val progress: Float = (positionMs - it.startMs) / (it.endMs - it.startMs).toFloat()
            return it.startPx + ((it.endPx - it.startPx) * progress).toInt()
        }
    }
    return 0
} ?: 0

fun FrameModelView.indexOfSegment(segments: List<FrameModelView>?): Int = segments?.let { items ->
    items.forEachIndexed { index, data ->
        if (data.startMs <= startMs + 1 && data.endMs >= startMs + 1) return index
    }
    return -1
} ?: -1

fun List<FrameModelView>?.width(): Int = this?.lastOrNull()?.endPx ?: 0

fun List<FrameModelView>?.positionMs(offset: Int): Long = this?.let { items ->
    val duration = items.lastOrNull()?.endMs ?: 0L
    items.forEach {
        if (it.startFindPx <= offset && it.endFindPx >= offset) {
            val px = if (offset < it.startPx) it.startPx else offset
            val progress: Float = (px - it.startPx) / (it.endPx - it.startPx).toFloat()
            // Offsets in the spacing before startPx count as the frame start; the result adds 1 ms
            // and is capped at the total duration.
            return Math.min(1L + it.startMs + ((it.endMs - it.startMs) * progress).toLong(), duration)
        }
    }
    return duration
} ?: 0L
