/*
 * Draws a recording timeline: a vertical-gradient bar that widens with the recorded duration, with
 * a row of rounded amplitude bars on top of it. Callers pass duration and amplitude to updateBars.
 * It throttles the samples and turns each one into a clamped bar height, and the duration setter
 * triggers a redraw. Each draw sets the bar width from the duration and then calls requestLayout,
 * so onMeasure reports both half-display paddings plus the current bar width. stopRecord switches
 * to a fully rounded bar and a different bar count, and clear resets the view for a new take.
 */
package com.lordevio.ui.tools.record.timeline

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat.getColor
import com.lordevio.ui.base.extensions.getDisplayWidth
import com.lordevio.ui.base.extensions.getDp
import com.lordevio.ui.base.extensions.softTransition
import stop.motion.app.R

class RecordTimeline @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Gives the vertical extent of the bar; its left and right both sit at half the display width,
     * and its right edge is the reference the current width is derived from.
     */
    private val progressShape = RectF()
    /**
     * The right edge stays at half the display width while drawProgress moves the left edge, so
     * the width of this rect is the bar length that onMeasure and drawBars read.
     */
    private val progressCurrentShape = RectF()
    private lateinit var progressPaint: Paint
    private lateinit var chunkPaint: Paint

    var duration: Long = 0
        set(value) {
            field = value
            invalidate()
        }

    private var lastUpdateTime = 0L

    /**
     * Sentinel meaning chunkMaxHeight has not yet been taken from the view height.
     */
    private var uninitialized: Float = 0f

    /**
     * One height in px per accepted sample, in arrival order; index i is drawn as the i-th bar
     * from the left.
     */
    private val chunkHeights = ArrayList<Float>()
    private var chunkSoftTransition = false
    /**
     * Space kept above and below the bars inside the padded area; the bar gradient is inset by it
     * and chunkMaxHeight subtracts it twice.
     */
    private var topBottomBarPadding = getDp(10f)

    private var chunkMaxHeight = uninitialized
    private var chunkMinHeight = getDp(6f)

    private var recording = true

    init {
        initPaints()
    }

    private fun initPaints() {
        progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
        }
        chunkPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Puts half a display width of empty space on each side of the bar.
        setPadding(getDisplayWidth(context) / 2, paddingTop, getDisplayWidth(context) / 2, paddingBottom)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Asks for the vertical padding plus twice the suggested minimum height.
        val h = resolveSizeAndState(
            (paddingBottom + paddingTop + suggestedMinimumHeight * 2.0f).toInt(),
            heightMeasureSpec, 1
        )
        // UNSPECIFIED has zero mode bits, so w is simply the current bar width in pixels.
        val w =
            MeasureSpec.makeMeasureSpec(progressCurrentShape.width().toInt(), MeasureSpec.UNSPECIFIED)
        setMeasuredDimension(paddingLeft + paddingRight + w, h)
    }

    fun clear() {
        // Assigning through the setter also invalidates, and resetting oldDur lets the next small
        // duration passed to updateBars be accepted again.
        duration = 0
        recording = true
        chunkHeights.clear()
        oldDur = 0L
    }

    fun stopRecord() {
        recording = false
        invalidate()
    }

    @SuppressLint("DrawAllocation")
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        setPadding(getDisplayWidth(context) / 2, paddingTop, getDisplayWidth(context) / 2, paddingBottom)

        progressShape.apply {
            this.left = (getDisplayWidth(context) / 2f)
            this.right = (getDisplayWidth(context) / 2f)
            this.top = paddingTop.toFloat()
            this.bottom = height.toFloat() - paddingBottom
        }
        // Copies the vertical extent; drawProgress overwrites left on every draw.
        progressCurrentShape.apply {
            this.top = progressShape.top
            this.left = progressCurrentShape.right
            this.right = progressShape.right
            this.bottom = progressShape.bottom
        }

        // Both gradients are built once, on the first layout when the height is known, and run top
        // to bottom through the padded area.
        if (progressPaint.shader !is LinearGradient) {
            val startColor = getColor(context, R.color.record_gradient_start)
            val endColor = getColor(context, R.color.record_gradient_end)
            val grad = LinearGradient(
                0f,
                paddingTop.toFloat(),
                0f,
                height.toFloat() - paddingBottom,
                startColor,
                endColor,
                Shader.TileMode.CLAMP
            )
            progressPaint.apply {
                shader = grad
                xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
            }
        }
        if (chunkPaint.shader !is LinearGradient) {
            val startColor = getColor(context, R.color.record_bar_gradient_start)
            val endColor = getColor(context, R.color.record_bar_gradient_end)
            val grad = LinearGradient(
                0f,
                paddingTop + topBottomBarPadding,
                0f,
                height.toFloat() - paddingBottom - topBottomBarPadding,
                startColor,
                endColor,
                Shader.TileMode.CLAMP
            )
            chunkPaint.apply {
                shader = grad
                xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
            }
        }
    }


    var oldDur: Long = 0L
    /**
     * Stores a sample only once the duration is more than 90 ms past the last accepted one; with
     * oldDur 0, calls at 50 and 90 are dropped and 91 is kept.
     */
    fun updateBars(duration: Long, amplitude: Int) {
        if (duration - oldDur > CHUNK_UPDATE_TIME) {
            oldDur = duration
            handleNewAmp(amplitude)
            lastUpdateTime = System.currentTimeMillis()
        }
    }

    private fun handleNewAmp(amplitude: Int) {
        // A zero amplitude repeats the previous height, or the minimum for the first bar, so every
        // accepted sample still adds one bar.
        if (amplitude == 0) {
            if (chunkHeights.isNotEmpty())
                chunkHeights.add(chunkHeights.size, chunkHeights[chunkHeights.size - 1])
            else chunkHeights.add(0, chunkMinHeight)
            return
        }
        // The maximum comes from the view height on first use and is only lowered later, when the
        // view gets shorter.
        if (chunkMaxHeight == uninitialized)
            chunkMaxHeight = height.toFloat() - topBottomBarPadding * 2
        else if (chunkMaxHeight > height.toFloat() - topBottomBarPadding * 2) {
            chunkMaxHeight = height.toFloat() - topBottomBarPadding * 2
        }
        // Scales the amplitude linearly into the min to max span. With a span of 68 px, an
        // amplitude of 6880 gives 34 px before the minimum is added.
        val mult = amplitude / (MAX_REPORTABLE_AMP / (chunkMaxHeight - chunkMinHeight))
        var yPos = if (chunkSoftTransition && chunkHeights.isNotEmpty()) {
            val distance = (chunkHeights.last() - chunkMinHeight)
            val randomness = 2.2f
            val randomShift = 2.2f
            softTransition(mult, distance, randomness, randomShift)
        } else mult
        // The minimum is added after scaling and the sum is then clamped, so MAX_REPORTABLE_AMP or
        // more gives exactly chunkMaxHeight.
        yPos += chunkMinHeight
        chunkHeights.add(
            chunkHeights.size, when {
                yPos > chunkMaxHeight -> chunkMaxHeight
                yPos < chunkMinHeight -> chunkMinHeight
                else -> yPos
            }
        )
    }

    // Path of a rectangle whose two left corners are rounded.
    private fun roundedTwoCorners(
        left: Float, top: Float, right: Float, bottom: Float, radius: Float
    ): Path {
        val path = Path()
        val width = (right - left)
        val height = (bottom - top)
        // A non-positive width or height yields an empty path, so nothing is drawn.
        if (width <= 0 || height <= 0) {
            return path
        }
        val realDrawWidth = width - radius
        val rounderPartHeight = height - 2 * radius
        // Starts at the top-right corner, runs left along the top, curves down, goes down the left
        // side, curves to the bottom, runs right and closes up the right side; width 100, height
        // 30 and radius 10 leave 90 px straight edges and a 10 px straight left side.
        path.apply {
            moveTo(right, top)
            rLineTo(-realDrawWidth, 0f)
            rQuadTo(-radius, 0f, -radius, radius)
            rLineTo(0f, rounderPartHeight)
            rQuadTo(0f, radius, radius, radius)
            rLineTo(realDrawWidth, 0f)
            rLineTo(0f, 0f)
            rLineTo(0f,
                -rounderPartHeight
            )
            close()
        }
        return path
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawProgress(canvas)
    }

    private fun drawProgress(canvas: Canvas) {
        // The radius is a third of the bar height and position counts 5000 ms units; on a 1080 px
        // display, 2500 ms gives position 0.5, left 270 and width 270.
        val realR = progressShape.height() / 3f
        val position = duration / (MILLIS_PER_HALF_WIDTH)
        if (duration >= 0) {
            if (recording) {
                // The width equals half the display width times position; the path starts at
                // paddingLeft, not at this rect's left.
                progressCurrentShape.left = progressShape.right * (1 - position)
                val clipPath = roundedTwoCorners(
                    paddingLeft.toFloat(), progressCurrentShape.top,
                    paddingLeft + progressCurrentShape.width(),
                    progressCurrentShape.bottom, realR
                )
                // For the first 1000 ms (position below 0.2) the canvas is clipped to the bar's
                // rectangle, so the rounded path cannot draw outside it.
                if (position < 0.2f) {
                    canvas.clipRect(
                        RectF(
                            paddingLeft.toFloat(), progressCurrentShape.top,
                            paddingLeft + progressCurrentShape.width(),
                            progressCurrentShape.bottom
                        )
                    )
                }
                canvas.drawPath(clipPath, progressPaint)
            } else {
                // After stopRecord, all four corners are rounded with 90% of the radius.
                progressCurrentShape.left = progressShape.right * (1 - position)
                canvas.drawRoundRect(
                    RectF(
                        paddingLeft.toFloat(), progressCurrentShape.top,
                        paddingLeft + progressCurrentShape.width(),
                        progressCurrentShape.bottom
                    ),
                    realR * 0.9f, realR * 0.9f, progressPaint
                )
            }
            drawBars(canvas)
        }
        // Requesting layout after every draw lets onMeasure pick up the new bar width, so the view
        // widens as the duration grows.
        requestLayout()
    }

    private fun drawBars(canvas: Canvas) {
        // Integer division: on a 1080 px display, allPadding is 30 and step is 10, giving 5 px
        // bars every 10 px. At half a display width per 5000 ms, one step covers 100 ms of
        // recording.
        val allPadding = getDisplayWidth(context) / PADDING_CHUNK_PART
        val step = getDisplayWidth(context) / COUNT_CHUNKS

        // The count follows the drawn width, not the number of stored heights. A 270 px bar while
        // recording gives n 24 and draws indices 0 to 22; after stopping, the inset doubles and
        // one bar is added back.
        val n = if (recording) {
            ((progressCurrentShape.width() - allPadding) / step).toInt()
        } else
            ((progressCurrentShape.width() - allPadding * 2) / step).toInt() + 1
        (0 until n - 1).forEach { i ->
            if (chunkHeights.size > i) {
                val currentPos = paddingLeft + allPadding + (step * i).toFloat()
                // Vertically centred: the padded height plus both paddings, halved, is half the
                // view height.
                val chunkRectF = RectF(
                    currentPos,
                    (progressCurrentShape.height() + paddingBottom + paddingTop) / 2 -
                            chunkHeights[i] / 2,
                    currentPos + step / 2,
                    (progressCurrentShape.height() + paddingBottom + paddingTop) / 2 +
                            chunkHeights[i] / 2
                )
                canvas.drawRoundRect(
                    chunkRectF, 16f, 16f, chunkPaint
                )
            }
        }
    }

    /**
     * Sets the bar speed, the display-width divisors for bar step and inset, the sample spacing in
     * ms, and the amplitude that maps to the full height span.
     */
    companion object {
        const val MILLIS_PER_HALF_WIDTH = 5000f
        const val COUNT_CHUNKS = 100
        const val CHUNK_UPDATE_TIME = 90
        const val MAX_REPORTABLE_AMP = 13760f

        const val PADDING_CHUNK_PART = 35
    }
}
