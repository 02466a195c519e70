package com.lordevio.ui.collage

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import kotlin.math.abs

object CollageUtils {

    /** The gap in px between cells at distance 1: a twentieth of the display width. */
    fun getMaxDistance(displayWidth: Int): Float = displayWidth / 20f

    /**
     * Moves the edges of a cell in so that neighbouring cells are [distance] px apart and the outer
     * cells keep [distance] px from the sides of [paddingGrid]: an outer edge moves by the whole
     * distance, an inner edge (shared with another cell) by half of it.
     */
    fun mapDistance(dest: RectF, paddingGrid: RectF, distance: Float) {
        val half = distance / 2
        val left = if (near(dest.left, paddingGrid.left)) distance else half
        val top = if (near(dest.top, paddingGrid.top)) distance else half
        val right = if (near(dest.right, paddingGrid.right)) distance else half
        val bottom = if (near(dest.bottom, paddingGrid.bottom)) distance else half
        dest.set(dest.left + left, dest.top + top, dest.right - right, dest.bottom - bottom)
    }

    private fun near(a: Float, b: Float) = abs(a - b) < 1f

    /** A checkerboard of cols x rows squares, to see zoom and offsets without a picture. */
    fun testBitmap(w: Int, h: Int, cols: Int, rows: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(maxOf(w, 1), maxOf(h, 1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint()
        val cw = bitmap.width.toFloat() / cols
        val ch = bitmap.height.toFloat() / rows
        for (col in 0 until cols) {
            for (row in 0 until rows) {
                paint.color = if ((col + row) % 2 == 0) Color.DKGRAY else Color.LTGRAY
                canvas.drawRect(col * cw, row * ch, (col + 1) * cw, (row + 1) * ch, paint)
            }
        }
        return bitmap
    }
}

/** The largest corner radius the smallest cell allows: half its shorter side; 0 with no cells. */
fun List<RectF>.getMinRectRadius(): Float = minOfOrNull { minOf(it.width(), it.height()) / 2 } ?: 0f
