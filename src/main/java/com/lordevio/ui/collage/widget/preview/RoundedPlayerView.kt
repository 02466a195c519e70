/*
 * A PlayerView that clips everything it draws to a rounded rectangle. onSizeChanged records the
 * view's bounds, and the cornerRadius setter and onSizeChanged both rebuild the shared clip path
 * through updateCorners. dispatchDraw clips to that path only while the radius is positive and the
 * bounds are non-empty, and otherwise draws as a plain PlayerView.
 */
package com.lordevio.ui.collage.widget.preview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import com.google.android.exoplayer2.ui.PlayerView

class RoundedPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : PlayerView(context, attrs, defStyle) {

    private val path = Path()
    private val bound = RectF()

    var cornerRadius: Float = 0F
        set(value) {
            if (field != value) {
                field = value
                updateCorners()
                invalidate()
            }
        }

    /**
     * The path is rebuilt only when the radius is positive and the bounds are set, so setting the
     * radius to 0 leaves the old path in place. dispatchDraw's matching check keeps that stale
     * path from being used.
     */
    private fun updateCorners() {
        if (cornerRadius > 0 && !bound.isEmpty) {
            path.reset()
            path.addRoundRect(bound, cornerRadius, cornerRadius, Path.Direction.CW)
            path.close()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        bound.apply {
            left = 0F
            top = 0F
            right = width.toFloat()
            bottom = height.toFloat()
        }
        updateCorners()
    }

    override fun dispatchDraw(canvas: Canvas) {
        if (cornerRadius > 0 && !bound.isEmpty) {
            val save = canvas.save()
            canvas.clipPath(path)
            super.dispatchDraw(canvas)
            canvas.restoreToCount(save)
        } else super.dispatchDraw(canvas)
    }
}
