/*
 * Draws a horizontal pill-shaped progress bar: a rounded track filled with the resource colour
 * `more`, with a white fill over it that grows from the left edge. Setting `progress` clamps the
 * value and invalidates the view. `onLayout` then sizes the track and fill rectangles and builds a
 * circular clip path at the left cap. `onDraw` uses these to paint the track and then the fill.
 * The fill is drawn in one of two ways, depending on whether its length fits inside the end cap.
 */
package com.lordevio.ui.processing.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import stop.motion.app.R

class ProgressView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var shapeColor = ContextCompat.getColor(context, R.color.more)

    private val bound = RectF()
    private var progressColor = Color.WHITE
    private val progressShape = RectF()
    private val progressCurrentShape = RectF()
    private val round = Path()

    private lateinit var progressPaint: Paint
    private lateinit var borderPaint: Paint

    /**
     * Clamped to the range 0 to 1, so 1.4 is stored as 1 and -0.2 as 0. Each assignment triggers a
     * redraw, even when the value does not change.
     */
    var progress: Float = 0f
        set(value) {
            field = value
            if (field > 1f) {
                field = 1f
            }
            if (field < 0) {
                field = 0f
            }
            invalidate()
        }

    init {
        initPaints()
    }

    private fun initPaints() {
        progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        progressPaint.style = Paint.Style.FILL
        progressPaint.color = progressColor

        borderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        borderPaint.style = Paint.Style.FILL
        borderPaint.color = shapeColor
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val desiredWidth = paddingLeft + paddingRight + suggestedMinimumWidth
        // The minimum height counts twice here, while the minimum width counts once.
        val desiredHeight = paddingBottom + paddingTop + suggestedMinimumHeight * 2f
        setMeasuredDimension(
                View.resolveSizeAndState(desiredWidth, widthMeasureSpec, 1),
                View.resolveSizeAndState(desiredHeight.toInt(), heightMeasureSpec, 1)
        )
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        bound.left = paddingLeft.toFloat()
        bound.top = paddingTop.toFloat()
        bound.right = width.toFloat() - paddingRight.toFloat()
        bound.bottom = height.toFloat() - paddingBottom.toFloat()

        progressShape.left = bound.left
        progressShape.right = bound.right
        progressShape.top = bound.top
        progressShape.bottom = bound.bottom

        progressCurrentShape.top = progressShape.top
        progressCurrentShape.left = progressShape.left
        // Starts with zero width; `drawProgress` sets the right edge on each draw where the fill
        // is longer than the cap.
        progressCurrentShape.right = progressCurrentShape.left
        progressCurrentShape.bottom = progressShape.bottom

        round.reset()
        val radius = progressShape.height() / 2f
        // This circle covers the left semicircular cap of the track; it is the clip used for fills
        // too short to form a rounded rect.
        round.addCircle(progressShape.left + radius, progressShape.top + radius, radius, Path.Direction.CW)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        drawProgress(canvas)
    }

    private fun drawProgress(canvas: Canvas) {
        var progressLength: Float
        val radius = progressShape.height() / 2f
        canvas.drawRoundRect(progressShape, radius, radius, borderPaint)
        // At zero, only the track is painted.
        if (progress != 0f) {
            progressLength = progressShape.width() * progress
            if (progressLength <= 2 * radius) {
                // Too short for a rounded rect: slide a circle into the clipped start cap
                val saveCount = canvas.save()
                canvas.clipPath(round)
                val circleCenterX = progressShape.height() / 2f
                // Shifts the circle so its right edge lands at `progressLength`. For example, with
                // height 20 and length 6, it moves by -14, so only a 6 px sliver shows inside the
                // clip.
                canvas.translate(-circleCenterX * 2 + progressLength, 0f)
                canvas.drawCircle(progressShape.left + circleCenterX, progressShape.top + circleCenterX, circleCenterX, progressPaint)
                canvas.restoreToCount(saveCount)
            } else {
                // Width 200 and progress 0.5 put the right edge 100 px from the left; this branch
                // needs more than one diameter of length.
                progressCurrentShape.right = progressShape.left + progressShape.width() * progress
                canvas.drawRoundRect(progressCurrentShape, radius, radius, progressPaint)
            }
        }
    }
}
