package com.lordevio.core.filter.overlay

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.lordevio.core.ffmpeg.entity.RatioFormat
import com.lordevio.core.items.Frame
import com.lordevio.ui.App
import java.io.File

/**
 * Draws a frame over the picture, in the frame's variant for the picture's ratio. The preview reads
 * the frame's drawable; processing reads its full-size asset (and falls back to the drawable).
 */
class GlFrameFilter(val frame: Frame, private val processing: Boolean = false) : GlOverlayFilter(true) {

    override fun bitmap(width: Int, height: Int): Bitmap? {
        if (frame == Frame.NONE || width <= 0 || height <= 0) return null
        val ratio = RatioFormat.of(width, height)
        val source = (if (processing) decodePath(frame.pathByRatio(ratio)) else null)
            ?: BitmapFactory.decodeResource(App.context().resources, frame.playerRes(ratio))
            ?: return null
        return Bitmap.createScaledBitmap(source, width, height, true)
    }

    companion object {
        private val ASSET_PREFIXES = listOf("file:///android_asset/", "asset:///")

        /** The picture at an asset or file path, or null when there is none. */
        fun decodePath(path: String): Bitmap? {
            val asset = ASSET_PREFIXES.find { path.startsWith(it) }
            return if (asset != null) {
                runCatching {
                    App.context().assets.open(path.removePrefix(asset)).use { BitmapFactory.decodeStream(it) }
                }.getOrNull()
            } else {
                File(path.removePrefix("file://")).takeIf { it.exists() }?.let { BitmapFactory.decodeFile(it.path) }
            }
        }
    }
}
