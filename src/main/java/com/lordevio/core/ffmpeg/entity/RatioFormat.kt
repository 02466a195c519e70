package com.lordevio.core.ffmpeg.entity

/**
 * The shape of a video, which picks the frame picture that fits it.
 */
enum class RatioFormat {
    HORIZONTAL, VERTICAL, SQUARE;

    companion object {
        fun of(width: Int, height: Int): RatioFormat = when {
            width > height -> HORIZONTAL
            width < height -> VERTICAL
            else -> SQUARE
        }
    }
}
