/*
 * An image view that draws only the part of its image left of a pixel offset, so the image can
 * work as a progress fill.
 */
package com.lordevio.ui.collage.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class SliderProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * The value is in pixels, not a fraction. Redrawing happens only when the value actually
     * changes.
     */
    var widthProgress: Float = 0f
        set(value) {
            if (field != value) {
                field = value
                invalidate()
            }
        }

    override fun onDraw(canvas: Canvas) {
        val saveCount = canvas.save()
        // For example, a value of 120 on a 300-pixel-wide view shows the leftmost 120 pixels, and
        // 0 shows nothing.
        canvas.clipRect(0f, 0f, widthProgress, height.toFloat())
        super.onDraw(canvas)
        canvas.restoreToCount(saveCount)
    }
}
