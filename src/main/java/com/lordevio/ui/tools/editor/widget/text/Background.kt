/*
 * Draws a rounded, padded fill behind each non-blank line of a TextView when the given Style is
 * filled. Corner radius and paddings are read from resources once at construction. The paint,
 * float rect and int rect are reused for every line and every draw. onDraw needs the view's layout
 * to be non-null, so it belongs in the view's draw pass after layout.
 */
package com.lordevio.ui.tools.editor.widget.text

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.widget.TextView
import com.lordevio.ui.base.extensions.dimen
import stop.motion.app.R

class Background(val context: Context) {
    private val rectRadius: Float = context.dimen(R.dimen.edit_text_rect_radius)
    private val rectVerticalPadding: Float = context.dimen(R.dimen.edit_text_rect_padding_vertical)
    private val rectHorizontalPadding: Float = context.dimen(R.dimen.edit_text_rect_padding_horizontal)
    /**
     * Its color is overwritten from the style on each filled draw, so the white set in initPaint
     * is only the starting value.
     */
    private val rectPaint: Paint = Paint()
    private val rectBounds = RectF()
    private val lineBounds: Rect = Rect()

    init {
        initPaint()
    }

    private fun initPaint() {
        with(rectPaint) {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = Color.WHITE
        }
    }

    fun onDraw(canvas: Canvas, view: TextView, style: Style) {
        if (style.isFilled) {
            rectPaint.color = style.fillColor
            val layout = view.layout
            val lineCount = layout.lineCount
            for (i in 0 until lineCount) {
                // Fills lineBounds with the line's vertical extent in view coordinates; only top
                // and bottom are used here, since the horizontal edges come from the layout.
                view.getLineBounds(i, lineBounds)

                // Layout coordinates exclude the start padding, so it is added back; e.g. line
                // left 10, horizontal padding 8 and paddingStart 16 give a rect left of 18.
                rectBounds.left = layout.getLineLeft(i) - rectHorizontalPadding + view.paddingStart
                rectBounds.top = lineBounds.top - rectVerticalPadding
                rectBounds.bottom = lineBounds.bottom + rectVerticalPadding
                rectBounds.right = layout.getLineRight(i) + rectHorizontalPadding + view.paddingStart
                // Blank lines get no background
                if (!view.text.subSequence(layout.getLineStart(i), layout.getLineEnd(i)).isBlank()) {
                    drawRect(canvas, rectBounds)
                }
            }
        }
    }

    private fun drawRect(canvas: Canvas, rect: RectF) {
        canvas.drawRoundRect(rect, rectRadius, rectRadius, rectPaint)
    }
}
