package com.lordevio.ui.edit.player

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.os.Handler
import android.os.Looper

/**
 * Finds the dominant colour of a source's first frame off the main thread and hands it to the
 * callback on the main thread. The default colour is handed on when no frame can be read.
 */
object PaletteBackgroundUtil {

    private const val SAMPLE_SIZE = 32

    fun applyDominantColor(
        context: Context,
        source: SourceComposite,
        defaultColor: Int,
        callback: (Int) -> Unit
    ) {
        val segment = source.segments.firstOrNull()
        val appContext = context.applicationContext
        val handler = Handler(Looper.getMainLooper())
        Thread {
            val color = segment?.let {
                try {
                    frame(appContext, it)?.let { bitmap -> dominantColor(bitmap) }
                } catch (e: Exception) {
                    null
                }
            } ?: defaultColor
            handler.post { callback(color) }
        }.start()
    }

    private fun frame(context: Context, segment: Segment): Bitmap? {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(context, segment.source.uri)
            retriever.getFrameAtTime(segment.startMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
        } finally {
            retriever.release()
        }
    }

    /**
     * The most frequent colour of a small copy of the frame, with each channel cut to 4 bits.
     */
    private fun dominantColor(bitmap: Bitmap): Int? {
        val small = Bitmap.createScaledBitmap(bitmap, SAMPLE_SIZE, SAMPLE_SIZE, false)
        val pixels = IntArray(SAMPLE_SIZE * SAMPLE_SIZE)
        small.getPixels(pixels, 0, SAMPLE_SIZE, 0, 0, SAMPLE_SIZE, SAMPLE_SIZE)
        val counts = mutableMapOf<Int, Int>()
        pixels.forEach {
            val bucket = Color.rgb(Color.red(it) and 0xF0, Color.green(it) and 0xF0, Color.blue(it) and 0xF0)
            counts[bucket] = (counts[bucket] ?: 0) + 1
        }
        return counts.maxByOrNull { it.value }?.key
    }
}
