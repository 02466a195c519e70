/*
 * Paints the app name into a transparent bitmap of the frame's size; GlOverlayFilter uploads it on
 * each frame-size change and blends it over the picture, flipped since canvas rows start at the
 * top.
 */
package com.lordevio.core.filter.overlay

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import com.lordevio.ui.App
import stop.motion.app.R

/**
 * Writes the app's name as a watermark in the bottom right corner of the picture.
 */
class GlWatermarkFilter : GlOverlayFilter(true) {

    override fun bitmap(width: Int, height: Int): Bitmap? {
        if (width <= 0 || height <= 0) return null
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // Text size and margin both follow the shorter side: at 1080x1920 each is 60px, from the
        // right and bottom edges.
        val size = minOf(width, height) / 18f
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            alpha = 200
            textSize = size
            typeface = Typeface.DEFAULT_BOLD
            textAlign = Paint.Align.RIGHT
            setShadowLayer(size / 8f, 0f, 0f, Color.BLACK)
        }
        Canvas(bitmap).drawText(App.context().getString(R.string.app_name), width - size, height - size, paint)
        return bitmap
    }
}
