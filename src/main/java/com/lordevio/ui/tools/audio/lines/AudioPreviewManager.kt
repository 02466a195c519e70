package com.lordevio.ui.tools.audio.lines

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.lordevio.core.extensions.Media
import com.lordevio.ui.base.extensions.dimen
import com.lordevio.ui.base.extensions.dimenInt
import com.lordevio.ui.base.extensions.getDisplayWidth
import com.lordevio.ui.tools.audio.cheap.CheapFile
import io.reactivex.Completable
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import stop.motion.app.R

/**
 * Keeps audio preview. Singleton.
 */
object AudioPreviewManager {
    val previews = ConcurrentHashMap<Uri, AudioPreview>()
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Saves preview to hashmap.
     */
    fun save(uri: Uri, preview: AudioPreview) {
        previews[uri] = preview
    }

    /**
     * Return audio preview that constructed with uri if exists, or null.
     */
    operator fun get(uri: Uri?) = uri?.let { previews[it] }

    /**
     * Removes audio preview by uri.
     */
    fun remove(uri: Uri) {
        previews.remove(uri)
    }

    /**
     * Returns true if we should parse this uri (if it isn't exists in hashmap) and false otherwise.
     */
    fun isNeed(uri: Uri) = !previews.containsKey(uri)

    /**
     * Parses audio file (if it has not yet been parsed before) and saves it.
     */
    @Suppress("CheckResult")
    fun parse(context: Context, uri: Uri, callback: () -> Unit): Completable {
        // The cached preview may still be filling, since it is saved before its read ends. The
        // callback runs at once on the caller's thread, even if the result is never subscribed.
        if (get(uri) != null) {
            callback()
            return Completable.complete()
        }
        return Completable.fromAction {
            val width = dimen(context, R.dimen.edit_track_width_amplitude)
            val property = calculatePropertyWidth(context, uri)
            val edit = calculateEditWidth(context)
            // One line per two amplitude widths, four floats per line (x0, y0, x1, y1): width 300
            // and amplitude 3 give 50 lines, so 200 floats.
            val propertyLines = FloatArray(maxOf(0, floor(property / width / 2).toInt()) * 4)
            val editLines = FloatArray(maxOf(0, floor(edit / width / 2).toInt()) * 4)
            val preview = AudioPreview(
                propertyLines,
                editLines,
                false,
                CheapFile()
            )
            // Saved before reading so that isNeed returns false and interruptAndRemove can reach
            // the cheapFile while the read is running.
            save(uri, preview)
            // Fills both line arrays from the parsed gains and notifies on the main thread.
            preview.cheapFile.read(File(uri.path)) { num, gains, min, max, _ ->
                calculateLines(propertyLines, num, gains, min, max)
                calculateLines(editLines, num, gains, min, max)
                // Posted to the main looper so the callback runs on the main thread, whichever
                // thread read calls back on.
                handler.post { callback() }
            }
        }
    }

    /**
     * Signal to [CheapFile.read] that we should interrupt parsing and removes audio preview.
     */
    fun interruptAndRemove(uri: Uri) {
        get(uri)?.cheapFile?.interrupt = true
        remove(uri)
    }

    private fun calculatePropertyWidth(context: Context, uri: Uri) =
        Media.duration(context, uri).toFloat() * dimenInt(context, R.dimen.edit_frame_size) / 2000f

    private fun calculateEditWidth(context: Context) =
        getDisplayWidth(context) - dimen(context, R.dimen.edit_track_padding) * 2 -
                dimen(context, R.dimen.edit_track_finger_draw_width) * 2

    private fun calculateLines(
        fillArray: FloatArray,
        num: Int,
        gains: IntArray,
        min: Int,
        max: Int
    ): FloatArray {

        // Lines per gain: 50 lines over 200 gains gives zoom 0.25, so line i takes gains[ceil(i /
        // 0.25)] = gains[4i], clamped to num - 1.
        val zoom = (fillArray.size / 4).toFloat() / num
        val range = (max - min).toFloat()

        for (i in 0 until (fillArray.size / 4)) {
            val x = i * 2f
            var y0 = (gain(zoom, i, num, gains) - min) / range
            val offset = y0
            // This makes a vertical segment centered on 0.5: normalized gain 0.6 spans y 0.2 to
            // 0.8, at x = 2i.
            y0 = .5f - (y0 / 2)
            val y1 = y0 + offset
            fillArray[i * 4] = x
            fillArray[i * 4 + 1] = y0
            fillArray[i * 4 + 2] = x
            fillArray[i * 4 + 3] = y1
        }

        return fillArray
    }

    private fun gain(zoom: Float, i: Int, num: Int, gains: IntArray) = when (zoom) {
        1f -> gains[max(0, min(i, num - 1))]
        else -> gains[max(0, min(ceil(i / zoom).toInt(), num - 1))]
    }.toFloat()
}
