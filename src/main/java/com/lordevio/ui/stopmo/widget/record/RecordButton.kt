/*
 * Draws a circular record button with a ring around it that fills clockwise from the top as a
 * timed progress runs, and reports presses through OnRecordListener. Attributes are read first,
 * then the paints and the optional center bitmap are built from them, so the order of calls in
 * init matters. A press starts a linear animator that counts from 0 to duration in milliseconds.
 * Each frame goes through onAnimationUpdate to onUpdate, which stores currentTime and redraws.
 * Release, cancel, detaching from the window or reaching duration calls stop, which cancels the
 * animator and clears the ring.
 */
package com.lordevio.ui.stopmo.widget.record

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.PopupWindow

import com.lordevio.core.extensions.getAccent
import com.lordevio.ui.base.extensions.getDp

import editor.video.motion.fast.slow.R

import kotlin.math.min

/**
 * Кнопка записи
 */
open class RecordButton
@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        View(context, attrs, defStyleAttr),
        ValueAnimator.AnimatorUpdateListener {
    // START_ANGLE 270 puts the start of the arc at the top, since Android measures arc angles
    // clockwise from three o'clock; DURATION_LONG_TAP and DELAY are milliseconds compared against
    // animator values.
    companion object {
        const val START_ANGLE = 270f
        const val SCALE = 1.4f
        const val NO_ICON = -1
        const val DEFAULT_MAX_DURATION = 5000L
        const val RETURN_ANIMATION_DURATION = 100L
        const val DURATION_LONG_TAP = 2000L
        const val DELAY = 400
    }

    var isRecording = false

    /**
     * Picture in center
     */
    var bitmap: Bitmap? = null
    // Sizes come from getDp and attributes can override them; buttonRadius plus buttonGap is the
    // radius of the progress ring.
    private var buttonRadius = getDp(28f)
    private var progressStroke = getDp(4f)
    private var buttonGap = getDp(6f)
    private var popupPadding = getDp(6f)
    private var buttonColor = Color.WHITE
    private var progressEmptyColor = Color.LTGRAY
    private var progressColor = Color.BLUE
    // While this stays NO_ICON, initBitmaps decodes nothing and no center picture is drawn.
    private var recordIcon = NO_ICON
    private var scale = SCALE

    /**
     * Длительность прогресса в миллисекундах
     */
    var duration = DEFAULT_MAX_DURATION

    private lateinit var popupView: View
    private lateinit var arcBound: RectF
    private lateinit var paintButton: Paint
    private lateinit var paintProgressEmpty: Paint
    private lateinit var paintProgressFill: Paint

    var recordListener: OnRecordListener? = null
    private var sweepAngle: Float = 0f
    private var popupText = ""
    // Elapsed milliseconds of the current run; each assignment requests a redraw, so setting it to
    // 0 clears the ring.
    var currentTime: Long = 0L
        set(value) {
            field = value
            postInvalidate()
        }
    var progressAnimator: Animator? = null
    // Keeps onRecordLongTap to one call per run; startProgress resets it.
    private var isLongTapped = false
    private var popup: PopupWindow? = null

    //init
    init {
        // Attributes must be read before the paints and the bitmap are built, because those read
        // the colors, stroke width and icon that it sets.
        initAttributes(context, attrs, defStyleAttr, 0)
        initDimensions()
        initPaints()
        initBitmaps(context)
        initAnimations()
    }

    // Converts seconds to milliseconds, e.g. 1.5 gives 1500; the change takes effect on the next
    // startProgress, which rebuilds the animator.
    fun setInterval(interval: Float) {
        duration = (interval * 1000).toLong()
    }

    //init dimensions
    private fun initDimensions() {
        arcBound = RectF()
    }

    //init bitmaps
    private fun initBitmaps(context: Context) {
        if (recordIcon != NO_ICON)
            bitmap = BitmapFactory.decodeResource(context.resources, recordIcon)
    }

    //init paints
    private fun initPaints() {
        //button paint
        paintButton = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = buttonColor
            style = Paint.Style.FILL
        }

        //progress empty
        paintProgressEmpty = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = progressEmptyColor
            style = Paint.Style.STROKE
            strokeWidth = progressStroke
        }

        //progress fill
        paintProgressFill = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = progressColor
            style = Paint.Style.STROKE
            strokeWidth = progressStroke
            strokeCap = Paint.Cap.ROUND
        }
    }

    //init animations
    private fun initAnimations() {
        progressAnimator = createProgressAnimator()
    }

    //init attributes
    private fun initAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        attrs?.let {
            // The theme accent is the default progress color, falling back to the current value if
            // getAccent throws; the progress_color attribute below still overrides it. None of
            // this runs when attrs is null, so a button created in code keeps the field defaults.
            progressColor = try {
                context.getAccent()
            } catch (e: Exception) {
                progressColor
            }

            val array =
                    context.theme.obtainStyledAttributes(it, R.styleable.RecordButton, defStyleAttr, defStyleRes)

            try {
                buttonRadius = array.getDimension(R.styleable.RecordButton_button_size, buttonRadius)
                progressStroke = array.getDimension(R.styleable.RecordButton_progress_width, progressStroke)
                buttonGap = array.getDimension(R.styleable.RecordButton_button_gap, buttonGap)
                buttonColor = array.getColor(R.styleable.RecordButton_button_color, buttonColor)
                progressEmptyColor = array.getColor(R.styleable.RecordButton_progress_color_empty, progressEmptyColor)
                progressColor = array.getColor(R.styleable.RecordButton_progress_color, progressColor)
                recordIcon = array.getResourceId(R.styleable.RecordButton_record_icon, recordIcon)
                duration = array.getInt(R.styleable.RecordButton_max_duration, duration.toInt()).toLong()
                scale = array.getFloat(R.styleable.RecordButton_record_scale, scale)
                popupText = array.getString(R.styleable.RecordButton_popup_text) ?: popupText
                popupPadding = array.getDimension(R.styleable.RecordButton_popup_padding, popupPadding)
            } finally {
                // The typed array is recycled even if one of the reads throws.
                array.recycle()
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val centerX = width / 2f
        val centerY = height / 2f
        //button draw
        canvas.drawCircle(centerX, centerY, buttonRadius, paintButton)

        // progress empty bound
        val emptyRadius = buttonRadius + buttonGap
        canvas.drawCircle(centerX, centerY, emptyRadius, paintProgressEmpty)

        //bitmap button
        bitmap?.let {
            canvas.drawBitmap(it, centerX - it.width / 2, centerY - it.height / 2, null)
        }

        //count progress angle
        sweepAngle = 360 * currentTime * 1f / duration

        // The arc's box has the same radius as the empty ring, so the fill is drawn on top of it.
        arcBound.set(centerX - buttonRadius - buttonGap,
                     centerY - buttonRadius - buttonGap,
                     centerX + buttonRadius + buttonGap,
                     centerY + buttonRadius + buttonGap)
        // The sweep is the elapsed share of duration in degrees, e.g. 2500 of 5000 ms gives 180,
        // which is half the ring starting from the top.
        canvas.drawArc(arcBound, START_ANGLE, sweepAngle, false, paintProgressFill)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Ring diameter plus the stroke and 30 extra pixels, used when the parent leaves the size
        // open; e.g. radius 56, gap 12 and stroke 8 give 112 + 24 + 8 + 30 = 174.
        val desiredSize = buttonRadius.toInt() * 2 + buttonGap.toInt() * 2 + progressStroke + 30
        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        var width = View.MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
        var height = View.MeasureSpec.getSize(heightMeasureSpec)

        when (widthMode) {
            // AT_MOST takes the desired size capped at the limit, EXACTLY keeps the parent's size,
            // and UNSPECIFIED uses the desired size.
            View.MeasureSpec.AT_MOST -> width = min(desiredSize.toInt(), width)
            View.MeasureSpec.EXACTLY -> width = width
            else -> width = desiredSize.toInt()
        }

        when (heightMode) {
            View.MeasureSpec.AT_MOST -> height = min(desiredSize.toInt(), height)
            View.MeasureSpec.EXACTLY -> height = height
            else -> height = desiredSize.toInt()
        }

        setMeasuredDimension(width, height)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning true on ACTION_DOWN is what lets the view receive the later UP or CANCEL of
        // the same gesture.
        if (event.action == MotionEvent.ACTION_DOWN) {
            start()
            recordListener?.onRecord()
            return true
        }
        // Release or cancel ends the run and reports a finish, however far the progress got.
        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            stop()
            recordListener?.onRecordFinish()
        }
        return false
    }
    /**
     * Start button pressed animation
     */
    open fun start() {
        isRecording = true
        startProgress()

        // Scale is reset to 1 first, so the grow animation always starts from normal size and
        // reaches scale over 150 ms.
        scaleX = 1f
        scaleY = 1f
        scaleAnimation(scale, scale, 150)
    }

    /**
     * Stop button pressed animation
     */
    open fun stop() {
        isRecording = false
        // Cancelling stops further frames, and resetting currentTime redraws an empty ring.
        progressAnimator?.cancel()
        currentTime = 0L

        scaleAnimation(1f, 1f, RETURN_ANIMATION_DURATION)
    }

    /**
     * Button scale
     */
    fun scaleAnimation(scaleX: Float, scaleY: Float, time: Long) {
        animate()
                .scaleX(scaleX)
                .scaleY(scaleY)
                .setDuration(time)
                .start()
    }

    //Progress bar for timer
    private fun createProgressAnimator(): ValueAnimator {
        // ofInt without a target works as a plain ValueAnimator giving whole milliseconds from 0
        // to duration, and the linear interpolator keeps the value equal to the elapsed time.
        // Inside apply the qualified this is needed, because duration on its own would be the
        // animator's property.
        val progressAnimator = ObjectAnimator.ofInt(0, duration.toInt())
        progressAnimator.apply {
            addUpdateListener(this@RecordButton)
            interpolator = LinearInterpolator()
            duration = this@RecordButton.duration
        }
        return progressAnimator
    }

    //Start progress animation
    fun startProgress() {
        isLongTapped = false
        // A new animator is built for every run, so a changed duration is picked up.
        progressAnimator = createProgressAnimator()
        progressAnimator?.start()
    }

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The value is an Int because the animator was created with ofInt.
        onUpdate((animation.animatedValue as Int).toLong())
    }

    // Open so that RecordRepeatButton can replace what happens on each frame.
    open fun onUpdate(time: Long) {
        if (isRecording) {
            currentTime = time
            // With the default 5000 ms, onRecordLongTap fires on the first frame past 2000 ms and
            // not again until the next start.
            if (currentTime > DURATION_LONG_TAP && !isLongTapped) {
                isLongTapped = true
                recordListener?.onRecordLongTap()
            }
        } else {
            // A frame that arrives after recording was turned off stops the animator.
            stop()
        }
        // The last frame of the linear animator carries exactly duration, which ends the run here.
        if (time == duration) {
            stop()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        progressAnimator?.cancel()
        // animation is the View's own legacy animation, separate from progressAnimator and from
        // the scale animator.
        animation?.cancel()
        // The listener hears of an unfinished run only if one was active when the view left the
        // window.
        if (isRecording)
            recordListener?.onRecordFinish()
        isRecording = false
        currentTime = 0L
    }
}
