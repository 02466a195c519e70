/*
 * Shows a track's download status as an icon or a progress pie. Setting audioStatus picks a cloud
 * image for AudioCloud or an add image for AudioLoaded, clears the image otherwise, and
 * invalidates so onDraw repaints. For AudioLoading, onDraw draws a bordered circle with an
 * accent-coloured wedge whose sweep follows progress. onLayout fits bound to a centred square of
 * size inside the padding, and onDraw uses it for both shapes, so a layout pass must run before
 * the progress draws in place.
 */
package com.lordevio.ui.audio.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.lordevio.core.extensions.getAccent
import com.lordevio.ui.audio.library.entries.AudioCloud
import com.lordevio.ui.audio.library.entries.AudioLoaded
import com.lordevio.ui.audio.library.entries.AudioLoading
import com.lordevio.ui.audio.library.entries.AudioStatus
import com.lordevio.ui.base.extensions.getDp

import stop.motion.app.R

class AudioStatusView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    var audioStatus: AudioStatus? = null
        set(value) {
            field = value
            if (value is AudioCloud) {
                setImageResource(R.drawable.library_ic_cloud)
            } else if (value is AudioLoaded) {
                setImageResource(R.drawable.library_ic_add)
            } else {
                // AudioLoading lands here too, so only the drawn circle and wedge show for it.
                setImageResource(0)
            }
            invalidate()
        }

    private val paintBorder: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = getDp(1f)
        style = Paint.Style.STROKE
        color = ContextCompat.getColor(context, R.color.library_circle_border)
    }

    private val paintFill: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = getDp(1f)
        style = Paint.Style.FILL_AND_STROKE
        color = getAccent(context)
    }

    /**
     * Diameter of the progress circle in pixels, converted from 14dp.
     */
    private var size = getDp(14f)
    private var bound = RectF()

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        bound.apply {
            this.left = paddingLeft.toFloat()
            this.top = paddingTop.toFloat()
            this.right = width - paddingRight.toFloat()
            this.bottom = height - paddingBottom.toFloat()
        }
        // Half the leftover space on each axis: a 48px-wide content area with a 28px size gives
        // 10px on each side; a negative result grows the rect when the view is smaller than size.
        val inset = (bound.width() - size) / 2
        val insetY = (bound.height() - size) / 2

        bound.inset(inset, insetY)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val status = audioStatus
        if (status is AudioLoading) {
            val progress = status.progress
            canvas.drawCircle(
                bound.centerX(),
                bound.centerY(),
                bound.width() / 2,
                paintBorder
            )
            // useCenter true fills a pie slice rather than an arc stroke; a progress of 0.25
            // sweeps 90 degrees clockwise from the top.
            canvas.drawArc(
                bound,
                startAngle,
                360f * progress,
                true,
                paintFill
            )
        }
    }

    companion object {
        /**
         * Canvas angles start at three o'clock and run clockwise, so 270 puts the start at twelve
         * o'clock.
         */
        const val startAngle = 270f
    }


}
