package com.lordevio.core.utils

import java.util.Locale
import java.util.concurrent.TimeUnit

object DurationUtils {

    /** "mm:ss" */
    fun duration(ms: Long): String {
        val minutes = TimeUnit.MILLISECONDS.toMinutes(ms)
        val seconds = TimeUnit.MILLISECONDS.toSeconds(ms) % 60
        return String.format(Locale.US, "%02d:%02d", minutes, seconds)
    }

    /** "mm:ss.S", with tenths of a second. */
    fun durationWithMs(ms: Long): String = String.format(Locale.US, "%s.%d", duration(ms), ms % 1000 / 100)

    /**
     * Progress of the whole job in percent when it runs in [countParts] parts, [part] (from 1)
     * being at [progress] percent.
     */
    fun getCombiningProgress(progress: Int, part: Int, countParts: Int): Int {
        if (countParts <= 1) return progress.coerceIn(0, 100)
        return (((part - 1) * 100 + progress) / countParts).coerceIn(0, 100)
    }
}
