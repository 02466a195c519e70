/*
 * Draws a slider that grows out from the middle: a rounded background track, a gradient fill that
 * extends from the track's centre toward the side the value lies on, a label above and a signed
 * number from -50 to 50 below. onMeasure and onLayout use the same vertical stack of label row,
 * padding, track, padding and value row. onLayout fills in every rectangle, including trackBound
 * and touchBound from BaseSeekView, then builds the gradient and calls recalculateBounds, which
 * places the fill from value. The value is saved and restored through a Bundle along with the
 * parent's state.
 */
package com.lordevio.ui.tools.adjust

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Paint.ANTI_ALIAS_FLAG
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.os.Bundle
import android.os.Parcelable
import android.text.TextPaint
import android.util.AttributeSet
import androidx.core.content.res.ResourcesCompat
import com.lordevio.ui.base.extensions.getDp
import com.lordevio.ui.base.extensions.getSp
import com.lordevio.ui.base.extensions.reconcileSize
import editor.video.motion.fast.slow.R
import kotlin.math.abs
import kotlin.math.ceil

@Suppress("MemberVisibilityCanBePrivate")
class ContrastView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : BaseSeekView(context, attrs, defStyleAttr) {

    companion object {
        const val KEY_VALUE = "value"
        private const val KEY_SUPER_STATE = "super_state"
    }

    private var isDebug = false
    /**
     * Full line height from ascent to descent, set in initPaint. Measuring and layout use it for
     * both text rows, so it must be set before the first measure.
     */
    private var textHeight: Float = 0f

    private val trackPaint = Paint(ANTI_ALIAS_FLAG)
    private val trackHeight = getDp(24f)
    /**
     * Half the track height, so the rounded ends are full semicircles and a fill of width 2 *
     * trackRadius is a circle.
     */
    private val trackRadius = trackHeight / 2f
    private val trackMin = trackHeight
    private val fillPaint = Paint(ANTI_ALIAS_FLAG)
    /**
     * Spans the whole padded width. trackBound is inset by trackRadius on each side, so a fill
     * whose caps reach trackRadius past trackBound still ends inside this background.
     */
    private var backTrackBound = RectF()
    private var fillBound = RectF()

    private val textPaint = TextPaint(ANTI_ALIAS_FLAG)
    private val fontMetrics = Paint.FontMetrics()
    private val labelBound = RectF()
    private val valueBound = RectF()
    private val textVerticalPadding = getDp(2f)

    private val debugPaint = Paint(ANTI_ALIAS_FLAG)

    private var colorTrack: Int = Color.GRAY
    private var colorFillStart: Int = Color.RED
    private var colorFillEnd: Int = Color.GREEN

    private var labelColor: Int = Color.GRAY
    private var label: String = ""

    /**
     * Attributes are read first because initPaint uses colorTrack, labelColor and label.
     */
    init {
        initAttributes(context, attrs, defStyleAttr, 0)
        initPaint()
    }

    /**
     * With no attrs the field defaults stay. A styled value is used only if it lies in 0..1;
     * anything else keeps the current value. The typed array is recycled even if a read throws.
     */
    fun initAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        if (attrs == null) return
        val a = context
                .theme
                .obtainStyledAttributes(attrs, R.styleable.ContrastView, defStyleAttr, defStyleRes)
        try {
            colorTrack = a.getColor(R.styleable.ContrastView_contrastColorTrack, colorTrack)
            colorFillStart = a.getColor(R.styleable.ContrastView_contrastColorFillStart, colorFillStart)
            colorFillEnd = a.getColor(R.styleable.ContrastView_contrastColorFillEnd, colorFillEnd)
            labelColor = a.getColor(R.styleable.ContrastView_contrastLabelColor, labelColor)
            label = a.getString(R.styleable.ContrastView_contrastLabel) ?: label
            val defValue = a.getFloat(R.styleable.ContrastView_contrastValue, value)
            if (defValue >= 0f && defValue <= 1f) {
                value = defValue
            }
        } finally {
            a.recycle()
        }
    }

    private fun initPaint() = with(fillPaint) {
        style = Paint.Style.FILL
        trackPaint.style = Paint.Style.FILL
        trackPaint.color = colorTrack

        textPaint.style = Paint.Style.FILL
        textPaint.color = labelColor
        textPaint.textSize = getSp(13f)
        textPaint.textAlign = Paint.Align.LEFT
        textPaint.typeface = ResourcesCompat.getFont(context, stop.motion.app.R.font.roboto_medium)

        textPaint.getFontMetrics(fontMetrics)
        val textBound = Rect()
        textPaint.getTextBounds(label, 0, label.length, textBound)
        textHeight = fontMetrics.descent - fontMetrics.ascent
    }

    /**
     * The desired height is the label row, the track and the value row, with textVerticalPadding
     * between them and the view padding around them. It is rounded down by toInt.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val desiredWidth = getDp(100)
        val desiredHeight = (paddingTop + textHeight + textVerticalPadding + trackHeight + textVerticalPadding + textHeight + paddingBottom).toInt()

        val width = reconcileSize(desiredWidth, widthMeasureSpec)
        val height = reconcileSize(desiredHeight, heightMeasureSpec)

        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        backTrackBound.left = paddingLeft.toFloat()
        backTrackBound.top = paddingTop + textHeight + textVerticalPadding
        backTrackBound.right = (width - paddingRight).toFloat()
        backTrackBound.bottom = height - textVerticalPadding - textHeight - paddingBottom

        // Inset horizontally by trackRadius so that the fill's caps, which extend trackRadius past
        // the ends, match backTrackBound at either extreme.
        trackBound.apply {
            this.left = paddingLeft + trackRadius
            this.top = paddingTop + textHeight + textVerticalPadding
            this.right = width - trackRadius - paddingRight
            this.bottom = height - textVerticalPadding - textHeight - paddingBottom
        }
        // Copies the vertical extent of the track. The left and right edges are replaced by
        // recalculateBounds below.
        fillBound.set(trackBound)

        labelBound.apply {
            this.left = paddingLeft.toFloat()
            this.top = paddingTop.toFloat()
            this.right = (width - paddingRight).toFloat()
            this.bottom = this.top + textHeight
        }

        valueBound.apply {
            this.left = paddingLeft.toFloat()
            this.top = (height - paddingBottom) - textHeight
            this.right = (width - paddingRight).toFloat()
            this.bottom = (height - paddingBottom).toFloat()
        }

        // Widens the touch area by half a text line above and below the track.
        touchBound.top = trackBound.top - textHeight / 2f
        touchBound.bottom = trackBound.bottom + textHeight / 2f

        // Runs after trackBound is set, because both the gradient and the fill position are
        // derived from it.
        initGradients()
        recalculateBounds()
    }

    /**
     * The fill always covers the centre and grows by |value - 0.5| of the track width. With a
     * track width of 200 and a value of 0.75, dx is 50, so the fill runs from centreX - r to
     * centreX + 50 + r. At 1, its right edge is trackBound.right + r, which equals
     * backTrackBound.right. At 0.5 it is a circle at the centre.
     */
    override fun recalculateBounds() {
        super.recalculateBounds()

        // 0.5 is a Double literal, so the difference is a Double and is converted back to Float.
        val delta = abs(value - 0.5).toFloat()
        val dx = delta * trackBound.width()

        if (value > 0.5f) {
            fillBound.left = trackBound.centerX() - trackRadius
            fillBound.right = trackBound.centerX() + dx + trackRadius
        } else {
            fillBound.left = trackBound.centerX() - dx - trackRadius
            fillBound.right = trackBound.centerX() + trackRadius
        }
    }

    /**
     * Runs diagonally across trackBound, so the fill's colour depends on position and not on fill
     * length. CLAMP keeps the end colours in the caps that lie outside trackBound.
     */
    private fun initGradients() {
        fillPaint.shader = LinearGradient(
                trackBound.left,
                trackBound.top,
                trackBound.right,
                trackBound.bottom,
                intArrayOf(colorFillStart, colorFillEnd),
                floatArrayOf(0f, 1f),
                Shader.TileMode.CLAMP
        )
    }

    /**
     * Background first, the fill over it, then both texts, with the debug overlay last.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawTrack(canvas)
        drawFill(canvas)
        drawLabel(canvas)
        drawValue(canvas)
        drawDebug(canvas)
    }

    private fun drawTrack(canvas: Canvas) {
        canvas.drawRoundRect(backTrackBound, trackRadius, trackRadius, trackPaint)
    }

    private fun drawFill(canvas: Canvas) {
        canvas.drawRoundRect(fillBound, trackRadius, trackRadius, fillPaint)
    }


    private fun drawLabel(canvas: Canvas) {
        // The baseline is centreY + (|ascent| - descent) / 2, which centres the glyph box. With an
        // ascent of -12 and a descent of 3, the baseline is centreY + 4.5 and the text spans
        // centreY - 7.5 to centreY + 4.5 + 3.
        val top = abs(fontMetrics.ascent)
        val bottom = abs(fontMetrics.descent)
        // The alignment is reset on each draw because drawValue sets CENTER on the same shared
        // paint.
        canvas.drawText(label, labelBound.left, labelBound.centerY() + (top - bottom) / 2, textPaint.apply {
            textAlign = Paint.Align.LEFT
        })
    }

    private fun drawValue(canvas: Canvas) {
        val top = abs(fontMetrics.ascent)
        val bottom = abs(fontMetrics.descent)
        canvas.drawText(
                contrastValue()
                        .toString(),
                valueBound.centerX(),
                valueBound.centerY() + (top - bottom) / 2,
                textPaint.apply { textAlign = Paint.Align.CENTER }
        )
    }

    /**
     * Maps 0..1 to -50..50, rounding up: 0.503 gives ceil(50.3) = 51, which shows as 1.
     */
    private fun contrastValue() = ceil(value * 100).toInt() - 50

    /**
     * Each apply recolours the single debugPaint before its rectangle is drawn. An alpha of 20 out
     * of 255 keeps the overlays faint.
     */
    private fun drawDebug(canvas: Canvas) {
        if (isDebug) {
            canvas.drawRect(trackBound, debugPaint.apply { color = Color.BLUE; alpha = 20 })
            canvas.drawRect(touchBound, debugPaint.apply { color = Color.CYAN; alpha = 20 })
            canvas.drawRect(labelBound, debugPaint.apply { color = Color.GRAY; alpha = 20 })
            canvas.drawRect(valueBound, debugPaint.apply { color = Color.MAGENTA; alpha = 20 })
        }
    }

    /**
     * Wraps the parent's state and the value in one Bundle. onRestoreInstanceState must read back
     * the same two keys.
     */
    override fun onSaveInstanceState(): Parcelable? {
        val bundle = Bundle()
        bundle.putParcelable(KEY_SUPER_STATE, super.onSaveInstanceState())
        bundle.putFloat(KEY_VALUE, value)
        return bundle
    }

    /**
     * If the key is missing, the current value is kept. A state that is not a Bundle is passed to
     * the parent unchanged.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is Bundle) {
            value = state.getFloat(KEY_VALUE, value)
            super.onRestoreInstanceState(state.getParcelable(KEY_SUPER_STATE))
        } else {
            super.onRestoreInstanceState(state)
        }
    }
}
