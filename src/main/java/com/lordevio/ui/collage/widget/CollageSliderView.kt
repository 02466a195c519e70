/*
 * A horizontal slider whose value, seek, is a fraction from 0 to 1 that is reported to
 * cornerListener. Each touch x becomes a fraction of the progressBack bar. A press claims the
 * gesture from the parent, and a drag past the tap thresholds updates seek live. A short release
 * animates to the touched spot. Every change passes through the seek setter, which clamps,
 * notifies and repositions the thumb, so it needs real widths; setRadius waits for layout when
 * needed.
 */
package com.lordevio.ui.collage.widget

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.ViewConfigurationCompat
import kotlinx.android.synthetic.main.collage_corner_slider.view.*
import stop.motion.app.R
import kotlin.math.abs

class CollageSliderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), ValueAnimator.AnimatorUpdateListener {

    companion object {

        /**
         * Largest movement in px on each axis for which isClick still counts a gesture as a click.
         */
        private const val MAX_DIFFERENCE: Long = 20
    }

    private lateinit var tapZone: RectF
    private var tapSize = 0f
    private var startY: Float = 0f
    private var startX: Float = 0f
    private var startedSeek: Boolean = false
    private var startedSeekTime: Long = 0

    var animator: ValueAnimator? = null
    var cornerListener: ((radius: Float) -> Unit)? = null

    init {
        tapSize =
            ViewConfigurationCompat.getScaledHoverSlop(ViewConfiguration.get(context)).toFloat()
        // An empty rect at the origin is grown by tapSize on every side, e.g. tapSize 8 gives (-8,
        // -8, 8, 8); isClickZone tests the drag offset against it.
        tapZone = RectF().apply { inset(-tapSize, -tapSize) }
        inflate(context, R.layout.collage_corner_slider, this)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val y: Float = ev.y
        val x: Float = ev.x
        val action = ev.action

        // Touches right of the bar map to 1 and touches left of it map to 0. Inside the bar, e.g.
        // bar x 20 and width 200 with x 120 gives (120 - 20) / 200 = 0.5.
        var newSeek = if (x > progressBack.right) {
            1f
        } else if (x < progressBack.left) {
            0f
        } else {
            // progressBack.x already holds any margin, so this is the bar-local offset.
            val local = x - progressBack.x
            local / progressBack.width
        }

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (this.startedSeek) {
                this.startedSeek = false
                // A release within 20 px of the press animates the thumb from its current value,
                // while a longer drag just sets the final value.
                if (isClick(this.startX, ev.x, this.startY, ev.y)) {
                    parent?.requestDisallowInterceptTouchEvent(false)
                    moveAnimate(seek, newSeek)
                } else {
                    seek = newSeek
                }
            }
            return true
        }

        if (action == MotionEvent.ACTION_DOWN) {
            parent?.requestDisallowInterceptTouchEvent(true)

            this.startedSeek = true
            this.startX = x
            this.startY = y
            this.startedSeekTime = System.currentTimeMillis()
            return true
        }

        if (action == MotionEvent.ACTION_MOVE) {
            // Seek follows the finger only after it leaves either the 20 px click box or the tap
            // zone, so small jitter right after a press does not move the thumb.
            if ((!isClick(
                    startX,
                    ev.x,
                    startY,
                    ev.y
                ) || !isClickZone(x, y)) && this.startedSeek
            ) {
                // The setter tells cornerListener when the value changes.
                seek = newSeek
            }

            return true
        }
        return false
    }

    fun getRadius(): Float {
        return seek
    }

    /**
     * Applying the value now needs real widths, because moveAnchor places the thumb from
     * progressBack.width and slider.width. Otherwise a one-shot listener removes itself and
     * applies the value after the next layout.
     */
    fun setRadius(radius: Float) {
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            seek = radius
        } else {
            this.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    v.removeOnLayoutChangeListener(this)
                    seek = radius
                }
            })
        }
    }

    private fun moveAnimation(currentSeek: Float, seek: Float): ValueAnimator {
        return ValueAnimator.ofFloat(currentSeek, seek)
    }

    private fun moveAnimate(currentSeek: Float, newSeek: Float) {
        animator?.cancel()
        animator = this.moveAnimation(currentSeek, newSeek).also {
            it.addUpdateListener(this)
            it.start()
        }
    }

    override fun onAnimationUpdate(animation: ValueAnimator) {
        this.seek = animation.animatedValue as Float
    }

    var seek: Float = 0f
        set(seek) {
            val oldSeek = this.seek
            field = seek
            if (seek > 1.0f) {
                field = 1.0f
            }
            if (field < 0) {
                field = 0f
            }
            if (oldSeek != this.seek) {
                cornerListener?.invoke(this.seek)
            }

            moveAnchor()
        }

    private fun isClickZone(x: Float, y: Float): Boolean {
        val diffX = startX.minus(x)
        val diffY = startY.minus(y)
        return tapZone.contains(diffX, diffY)
    }

    private fun moveAnchor() {
        var coordinate = seek * progressBack.width
        // Keeps the thumb inside the bar: with a bar of 200 and a thumb of 24, seek 1 gives 200,
        // which is capped to 176, and the active bar then ends at the thumb's center, 176 + 12.
        coordinate = if (coordinate > progressBack.width - slider.width) {
            (progressBack.width - slider.width).toFloat()
        } else {
            coordinate
        }
        slider.x = coordinate
        progressActive.widthProgress = coordinate + slider.width / 2
    }

    private fun isClick(startX: Float?, endX: Float, startY: Float?, endY: Float): Boolean {
        if (startX != null && startY != null) {
            val differenceX = abs(startX - endX)
            val differenceY = abs(startY - endY)
            return !(differenceX > MAX_DIFFERENCE || differenceY > MAX_DIFFERENCE)
        }
        return false
    }
}
