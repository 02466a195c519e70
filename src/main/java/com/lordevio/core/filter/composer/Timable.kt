package com.lordevio.core.filter.composer

/**
 * A filter whose picture changes with time: time is the position in the video, in seconds.
 */
interface Timable {
    fun setTime(time: Float)
}
