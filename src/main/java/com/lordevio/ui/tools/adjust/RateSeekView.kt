/*
 * Draws a horizontal rating slider: a rounded background pill, a gradient-filled progress bar
 * whose right edge follows value, a thumb icon at that edge and a rating label above it. Sizes
 * come from fixed dp constants, and colors come from theme attributes read once in init. onLayout
 * rebuilds the geometry: it fills backBound, trackBound and progressBound, then builds the
 * gradient shader and trims the progress bar. value, the bounds trackBound, touchBound and bound,
 * and currentZone come from AbstractSeekView. Only value is saved and restored across
 * instance-state changes, wrapped in a Bundle together with the parent state.
 */
package com.lordevio.ui.tools.adjust

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import k5.DimensionUtils
import k5.MeasureUtils

import lf.Styleables

import stop.motion.app.R

import u3.ImageUtils

class RateSeekView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0
) : AbstractSeekView(context, attrs, defStyleAttr) {
    private var debugBounds = false

    private val touchPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Also sets the height of backBound, and half of it is the corner radius of both bars, so they
     * draw as pills with fully round ends.
     */
    private val thumbSize: Float = DimensionUtils.dpToPx(20f).toFloat()

    private val thumbRadius: Float = thumbSize / 2

    /**
     * Used only for the measured height and, halved, as the horizontal inset of backBound on each
     * side.
     */
    private val trackHeight: Float = DimensionUtils.dpToPx(24f).toFloat()

    private val trackRadius: Float = trackHeight / 2

    /**
     * May be null if the drawable cannot be created, in which case drawThumb draws nothing.
     */
    private val thumbIcon = VectorDrawableCompat.create(context.resources, R.drawable.v2_rate_ic_thumbs_up, null)

    private val backPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var backColorIndex = -1
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val backBound = RectF()

    private val progressBound = RectF()

    private val debugPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var backColor = ContextCompat.getColor(context, R.color.dialog_rate_progress_back)

    /**
     * Order matters: color3 lands at gradient stop 0 (track start) and color1 at stop 1 (track
     * end).
     */
    private var gradientColors = intArrayOf(
        ContextCompat.getColor(context, R.color.dialog_rate_progress_color3),
        ContextCompat.getColor(context, R.color.dialog_rate_progress_color2),
        ContextCompat.getColor(context, R.color.dialog_rate_progress_color1)
    )
    private var label = context.getString(R.string.dialog_rate_star1)

    /**
     * applyAttributes must run before updatePaints, since touchPaint copies backColor and would
     * otherwise keep the resource default.
     */
    init {
        applyAttributes(context, attrs, defStyleAttr)
        updatePaints()
    }

    override fun updateProgressBound() {
        super.updateProgressBound()
        // Moves only the right edge, so the bar grows from the track start; e.g. left 30, width
        // 200 and value 0.25 give right 80.
        progressBound.right = trackBound.left + value * trackBound.width()
    }

    /**
     * Attribute 0 is the background color, 1 the gradient color array and 2 the start value; an
     * attribute missing from the style keeps the current field value.
     */
    fun applyAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int = 0) {
        attrs ?: return
        context.theme.obtainStyledAttributes(
            attrs, Styleables.RateSeekView, defStyleAttr, defStyleRes
        ).apply {
            try {
                backColor = getColor(0, backColor)
                gradientColors = ImageUtils.getColorArray(
                    this, context, 1, gradientColors
                )
                val newValue = getFloat(2, value)

                // A value outside 0..1, e.g. 1.5, is ignored and the previous value stays.
                if (newValue in 0.0F..1.0F) {
                    value = newValue
                }
            } finally {
                // Sits in finally so the TypedArray is recycled even if reading a color throws.
                recycle()
            }
        }
    }

    /**
     * The call order sets stacking: background first, then progress over it, thumb and label on
     * top, and debug overlays last.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawBackground(canvas)
        drawProgress(canvas)
        drawThumb(canvas)
        drawLabel(canvas)
        drawDebugBounds(canvas)
    }

    private fun drawDebugBounds(canvas: Canvas) {
        // Translucent fills show bound, backBound and touchBound; nothing is drawn while
        // debugBounds is false.
        if (debugBounds) {
            debugPaint.apply {
                color = Color.YELLOW
                alpha = 20
                canvas.drawRect(bound, this)
            }
            debugPaint.apply {
                color = Color.BLUE
                alpha = 40
                canvas.drawRect(backBound, this)
            }
            debugPaint.apply {
                color = Color.CYAN
                alpha = 20
                canvas.drawRect(touchBound, this)
            }
        }
    }

    private fun drawProgress(canvas: Canvas) {
        // Because the gradient spans the whole track, a short bar shows only the color3 end of it.
        canvas.drawRoundRect(progressBound, thumbRadius, thumbRadius, progressPaint)
    }

    private fun drawThumb(canvas: Canvas) {
        // The bitmap's left edge sits a quarter of the icon width past the progress end, shifted
        // above the bar's center line; a null icon or bitmap skips the draw.
        thumbIcon?.let { icon ->
            icon.toBitmap()?.let { bitmap ->
                canvas.drawBitmap(
                    bitmap,
                    progressBound.right + (icon.minimumWidth / 4),
                    progressBound.centerY() - ((icon.minimumHeight / 2)) - 28,
                    null
                )
            }
        }
    }

    private fun drawLabel(canvas: Canvas) {
        // Branches are tested in order, so a boundary value such as 0.2 matches the first range;
        // anything outside 0..0.8, including negatives, falls to the fifth label.
        label = when (value) {
            in 0f..0.2f -> context.getString(R.string.dialog_rate_star1)
            in 0.2f..0.4f -> context.getString(R.string.dialog_rate_star2)
            in 0.4f..0.6f -> context.getString(R.string.dialog_rate_star3)
            in 0.6f..0.8f -> context.getString(R.string.dialog_rate_star4)
            else -> context.getString(R.string.dialog_rate_star5)
        }

        // When the inherited currentZone is 2, label is still updated but no text is drawn.
        if (currentZone == 2) return

        // Measured with a plain 13sp paint so the text can be centered on the progress end.
        val width = Paint().apply { textSize = DimensionUtils.spToPx(13f).toFloat() }.measureText(label)
        val text = label
        // Shifting half the width left of progressBound.right centers the label over the bar's
        // end; y, the text baseline, is 36dp above the bar top.
        val x = progressBound.right - width / 2
        val y = progressBound.top - DimensionUtils.dpToPx(36f).toFloat()
        drawText(canvas, text, x, y)
    }

    /**
     * Builds a new white 13sp paint with the Roboto Medium font on every call.
     */
    private fun drawText(canvas: Canvas, text: String, x: Float, y: Float) = canvas.drawText(text, x, y,
        Paint().apply {
            color = Color.WHITE
            textSize = DimensionUtils.spToPx(13f).toFloat()
            typeface = ResourcesCompat.getFont(context, R.font.roboto_medium)
        })


    private fun drawBackground(canvas: Canvas) {
        // touchPaint carries backColor, and the corner radius thumbRadius equals half the pill
        // height.
        canvas.drawRoundRect(backBound, thumbRadius, thumbRadius, touchPaint)
    }

    private fun updateGradient() {
        // Built from trackBound, so it must run after onLayout sets that rect; CLAMP repeats the
        // end colors beyond the track.
        progressPaint.shader = LinearGradient(
            trackBound.left,
            trackBound.top,
            trackBound.right,
            trackBound.bottom,
            gradientColors,
            floatArrayOf(0f, 0.5f, 1f),
            Shader.TileMode.CLAMP
        )
    }

    /**
     * Only touchPaint and progressPaint are used in drawing, and the progress shader is attached
     * later by updateGradient.
     */
    private fun updatePaints() {
        progressPaint.apply {
            style = Paint.Style.FILL
        }
        touchPaint.apply {
            style = Paint.Style.FILL
            color = backColor
        }
        backPaint.apply {
            style = Paint.Style.FILL
            color = backColorIndex
        }
        Paint()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The preferred size is 100dp wide, and the larger of thumbSize and trackHeight (24dp)
        // plus vertical padding tall, each resolved against its measure spec.
        val w = DimensionUtils.dpToPxInt(100)
        val h = Math.max(thumbSize, trackHeight) + paddingTop + paddingBottom

        setMeasuredDimension(MeasureUtils.resolveSize(w, widthMeasureSpec),
            MeasureUtils.resolveSize(h.toInt(), heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Half of the spare content height centers the 20dp pill vertically; e.g. 40px of content
        // and a 20px thumb give 10.
        val diff = ((height - paddingTop - paddingBottom) - thumbSize) / 2

        backBound.apply {
            this.left = paddingLeft + trackRadius
            this.top = paddingTop + diff
            this.right = width - paddingRight - trackRadius
            this.bottom = this.top + thumbSize
        }
        // trackBound and progressBound start as copies of backBound; updateGradient needs
        // trackBound set first, and updateProgressBound then trims progressBound to value.
        trackBound.apply {
            set(backBound)
        }
        progressBound.apply {
            set(trackBound)
        }
        updateGradient()
        updateProgressBound()
    }

    override fun onRestoreInstanceState(parcelable: Parcelable?) {
        if (parcelable is Bundle) {
            // Reads value under the same key onSaveInstanceState writes, keeping the current value
            // if it is absent, then passes the unwrapped parent state to super.
            value = parcelable.getFloat("value", value)
            super.onRestoreInstanceState(parcelable.getParcelable("super_state"))
        } else {
            super.onRestoreInstanceState(parcelable)
        }
    }

    override fun onSaveInstanceState(): Parcelable {
        return Bundle().apply {
            // The parent state is nested under super_state so restore can unwrap it.
            putParcelable("super_state", super.onSaveInstanceState())
            putFloat("value", value)
        }
    }

    companion object
}
