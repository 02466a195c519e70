/*
 * Range selector that draws an audio track for trimming: a gradient background, amplitude lines
 * cached in AudioPreviewManager for uri, a translucent overlay tied to select, two handles with
 * white marks, and a progress line. The rectangles line, select, fingerLeftDraw and
 * fingerRightDraw come from BaseRangeView. recalculateBounds rebuilds the mark coordinates from
 * the handle rectangles, and onLayout rebuilds the gradient for the current line height. Single
 * taps inside line are reported as a fraction through onProgressListener, while every other touch
 * goes to the base class. Setting uri or progress triggers a redraw.
 */
package com.lordevio.ui.tools.widget.audio

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.net.Uri
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import androidx.core.graphics.withTranslation
import androidx.core.view.GestureDetectorCompat
import com.lordevio.ui.base.extensions.clipSupport
import com.lordevio.ui.base.extensions.dimen
import com.lordevio.ui.base.extensions.getDp
import com.lordevio.ui.edit.widget.range.BaseRangeView
import com.lordevio.ui.tools.audio.lines.AudioPreviewManager
import stop.motion.app.R
import kotlin.math.ceil

class CutAudioRangeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseRangeView(context, attrs, defStyleAttr) {

    companion object {
        /**
         * A sentinel that hides the progress line; valid progress is a fraction of the line width.
         */
        private const val NO_PROGRESS = -1f
    }

    var uri: Uri? = null
        set(value) {
            field = value
            invalidate()
        }
    private val selectedPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val linePaint = Paint()
    private val markPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val markWidth = 2f.getDp()
    private val markHeight = 10f.getDp()
    /**
     * Two segments for drawLines, four floats each (x0, y0, x1, y1): one vertical mark on the left
     * handle and one on the right.
     */
    private val markPoints = FloatArray(8)
    private val fingerPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Horizontal scale applied to each amplitude-line unit in drawAudioLines.
     */
    private val trackLineWidth = context.dimen(R.dimen.edit_track_width_amplitude)
    private val trackMaxHeight = 24.getDp()

    private val colorTrackStart = ContextCompat.getColor(context, R.color.edit_property_track_start)
    private val colorTrackEnd = ContextCompat.getColor(context, R.color.edit_property_track_end)
    private val colorTrackLine = ContextCompat.getColor(context, R.color.edit_property_track_line)
    private val trackLinePaint = Paint()

    private val progressPaint = Paint()
    private val progressWidth = 1f.getDp()

    init {
        initPaint()
    }

    private fun initPaint() {
        backgroundPaint.style = Paint.Style.FILL
        fingerPaint.style = Paint.Style.FILL
        fingerPaint.color = Color.BLACK
        selectedPaint.color = Color.BLACK
        // Alpha 120 of 255 makes this black translucent.
        selectedPaint.alpha = 120
        linePaint.color = Color.BLACK
        linePaint.alpha = 90

        markPaint.strokeWidth = markWidth
        markPaint.color = Color.WHITE
        markPaint.style = Paint.Style.STROKE
        markPaint.strokeCap = Paint.Cap.ROUND

        trackLinePaint.strokeWidth = 1f
        trackLinePaint.style = Paint.Style.STROKE
        trackLinePaint.color = colorTrackLine

        progressPaint.color = Color.WHITE
        progressPaint.strokeWidth = progressWidth
        progressPaint.style = Paint.Style.STROKE
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The gradient spans line.height(), which is only known after layout, so it is rebuilt on
        // every layout pass.
        initGradients()
    }

    /**
     * A fraction of the line width from 0 to 1; NO_PROGRESS hides the line.
     */
    var progress: Float = NO_PROGRESS
        set(value) {
            field = value
            invalidate()
        }

    var onProgressListener: ((progress: Float) -> Unit)? = null

    private fun onSeek(progress: Float) {
        onProgressListener?.invoke(progress)
    }

    private val gestureDetectorCompat =
        GestureDetectorCompat(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                val x = e.x
                val y = e.y
                // Taps outside line are ignored. Inside it, x maps to a fraction; for example left
                // 20, width 200 and x 70 give 0.25.
                if (line.contains(x, y)) {
                    val progress = (x - line.left) / line.width()
                    onSeek(progress)
                }
                return true
            }

            override fun onLongPress(e: MotionEvent) {}

            override fun onDoubleTap(e: MotionEvent): Boolean = true
        })

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The detector sees every event but its result is discarded, so drags still reach the base
        // class, which decides the return value.
        gestureDetectorCompat.onTouchEvent(event)
        return super.onTouchEvent(event)
    }

    private fun initGradients() {
        // A vertical gradient from 0 to line.height(); CLAMP repeats the edge colours beyond that
        // band.
        backgroundPaint.shader = LinearGradient(
            0f,
            0f,
            0f,
            line.height(),
            intArrayOf(colorTrackStart, colorTrackEnd),
            floatArrayOf(0f, 1f),
            Shader.TileMode.CLAMP
        )
    }

    override fun recalculateBounds() {
        super.recalculateBounds()
        // Each mark sits at its handle's centre x and spans markHeight centred on the left
        // handle's centre y. The right mark reuses those y values, and ceil snaps the coordinates
        // up to whole pixels.
        markPoints[0] = ceil(fingerLeftDraw.centerX())
        val centerY = ceil(markHeight / 2f)
        markPoints[1] = ceil(fingerLeftDraw.centerY() - centerY)
        markPoints[2] = ceil(markPoints[0])
        markPoints[3] = ceil(fingerLeftDraw.centerY() + centerY)
        markPoints[4] = ceil(fingerRightDraw.centerX())
        markPoints[5] = markPoints[1]
        markPoints[6] = markPoints[4]
        markPoints[7] = markPoints[3]
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawBackgroundShape(canvas)
        // Amplitude lines are drawn only when a preview is cached for uri; otherwise only the
        // background appears.
        val preview = AudioPreviewManager[uri]?.edit
        if (preview != null) {
            drawAudioLines(canvas, preview)
        }
        drawSelectOverlays(canvas)
        drawHandles(canvas)
        drawProgress(canvas)
    }

    private fun drawSelectOverlays(canvas: Canvas) {
        val save = canvas.save()
        canvas.clipSupport(select)
        canvas.drawRect(line, linePaint)
        canvas.restoreToCount(save)
    }

    private fun drawHandles(canvas: Canvas) {
        canvas.drawRect(fingerLeftDraw, fingerPaint)
        canvas.drawRect(fingerRightDraw, fingerPaint)
        canvas.drawLines(markPoints, markPaint)
    }

    private fun drawBackgroundShape(canvas: Canvas) {
        canvas.drawRect(line, backgroundPaint)
    }

    private fun drawAudioLines(canvas: Canvas, array: FloatArray) {
        // After the translate and the scale around (0, 0.5), a preview y of 0 lands on line.top,
        // 0.5 on the centre and 1 on the bottom, while each x unit spans trackLineWidth pixels.
        canvas.withTranslation(line.left, line.centerY() - 0.5f) {
            scale(trackLineWidth, line.height(), 0f, 0.5f)
            drawLines(array, trackLinePaint)
        }
    }

    private fun drawProgress(canvas: Canvas) {
        // For example left 20, width 200 and progress 0.5 give x = 120. The sentinel value is
        // computed too, but the check below skips drawing it.
        val x = ceil(line.left + line.width() * progress)
        if (progress != NO_PROGRESS) {
            canvas.drawLine(x, line.top, x, line.bottom, progressPaint)
        }
    }
}
