/*
 * Draws its image only up to a fraction of its width, so the image is revealed from the left edge
 * as progress grows.
 */
package com.lordevio.ui.dialog.rate.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

class RateProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    AppCompatImageView(context, attrs, defStyleAttr) {

    var progress: Float = 0.0f
        set(value) {
            // Equal values are ignored, so setting the same progress again causes no redraw.
            if (field != value) {
                field = value
                invalidate()
            }
        }

    override fun onDraw(canvas: Canvas) {
        val save = canvas.save()
        // With progress 0.5 and a width of 200, the clip ends at 100 px; values of 1 or more show
        // the whole image.
        val progressPx = progress.times(width)
        canvas.clipRect(0.0f, 0.0f, progressPx, height.toFloat())
        super.onDraw(canvas)
        canvas.restoreToCount(save)
    }
}
