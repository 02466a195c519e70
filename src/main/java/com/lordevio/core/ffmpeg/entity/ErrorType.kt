/*
 * Pairs each error kind with a message substring and a string resource for the text shown to the
 * user, and maps an exception to a kind.
 */
package com.lordevio.core.ffmpeg.entity

import androidx.annotation.StringRes
import stop.motion.app.R

enum class ErrorType(
        val criterion: String, @StringRes
        val messageRes: Int
) {
    MEMORY("No space left on device", R.string.error_memory),
    STOPMEMORY("list.txt: No such file or directory", R.string.error_memory),
    SAVE("No such file or directory", R.string.error_save),
    EXECUTABLE("Is not executable", R.string.error_executable),
    ALREADY("Already running", R.string.error_already),
    UNKNOWN("Unknown", R.string.error_unknown),
    CODEC_SHUT_DOWN("Error. Please shut down apps which use video", R.string.error_shut_down_videos);

    companion object {

        /**
         * Lowercases the message and checks it for one marker, so the result is either
         * CODEC_SHUT_DOWN or UNKNOWN; a null message falls back to UNKNOWN's own criterion, which
         * lacks the marker.
         */
        fun errorType(exception: Exception): ErrorType {
            val message = exception.message?.lowercase() ?: UNKNOWN.criterion.lowercase()
            return when {
                message.contains("0xffffec77") -> CODEC_SHUT_DOWN
                else -> UNKNOWN
            }
        }
    }
}
