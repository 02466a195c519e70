/*
 * Keeps start and end as fractions and turns them into rectangles in recalculateBounds, which runs
 * after every size change and every setter call. On a touch, down picks a handle, move drags it
 * within limits taken from min and max, and up or cancel ends the drag. Each of these phases is
 * reported to onRangeListener. Drawing is left to subclasses, which use the protected rectangles.
 */
package com.lordevio.ui.edit.widget.range

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A line with a selected range start..end (fractions 0..1 of the line) that two handles drag.
 * The range stays between min and max long.
 */
open class BaseRangeView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    interface OnRangeListener {
        fun onStartChangeRange()
        fun onChangeRange(start: Float, end: Float)
        fun onEndChangeRange()
    }

    /**
     * The setter neither clamps start nor checks it against end; the limits apply only while
     * dragging.
     */
    var start = 0f
        set(value) {
            field = value
            recalculateBounds()
            invalidate()
        }

    var end = 1f
        set(value) {
            field = value
            recalculateBounds()
            invalidate()
        }

    var min = 0f
    var max = 1f

    var onRangeListener: OnRangeListener? = null

    protected val line = RectF()
    protected val select = RectF()
    protected val fingerLeftDraw = RectF()
    protected val fingerRightDraw = RectF()

    private val fingerWidth = FINGER_WIDTH_DP * resources.displayMetrics.density
    private var dragging = NONE

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        recalculateBounds()
    }

    open fun recalculateBounds() {
        // The line is inset by one handle width on each side, so handles at 0 and 1 stay inside
        // the view. Example: width 400, no padding and 36 px handles give a line from 36 to 364.
        line.set(
            paddingLeft + fingerWidth, paddingTop.toFloat(),
            width - paddingRight - fingerWidth, (height - paddingBottom).toFloat()
        )
        // With that line (328 px wide) and start 0.25, left is 36 + 82 = 118.
        val left = line.left + line.width() * start
        val right = line.left + line.width() * end
        select.set(left, line.top, right, line.bottom)
        fingerLeftDraw.set(left - fingerWidth, line.top, left, line.bottom)
        fingerRightDraw.set(right, line.top, right + fingerWidth, line.bottom)
    }

    /**
     * Touches outside the line give values below 0 or above 1; a line of zero width gives 0.
     */
    private fun toFraction(x: Float) = if (line.width() > 0) (x - line.left) / line.width() else 0f

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                dragging = when {
                    // The left handle wins when a touch falls inside both hit areas.
                    touches(fingerLeftDraw, event.x) -> LEFT
                    touches(fingerRightDraw, event.x) -> RIGHT
                    else -> NONE
                }
                if (dragging != NONE) {
                    // Stops the parent, such as a scrolling list, from taking the drag away.
                    parent?.requestDisallowInterceptTouchEvent(true)
                    onRangeListener?.onStartChangeRange()
                }
            }
            MotionEvent.ACTION_MOVE -> if (dragging != NONE) {
                val position = toFraction(event.x)
                // Example: end 0.8, min 0.1 and max 0.5 keep start within 0.3..0.7.
                if (dragging == LEFT) start = position.coerceIn((end - max).coerceAtLeast(0f), end - min)
                else end = position.coerceIn(start + min, (start + max).coerceAtMost(1f))
                onRangeListener?.onChangeRange(start, end)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging != NONE) {
                dragging = NONE
                onRangeListener?.onEndChangeRange()
            }
        }
        return true
    }

    /**
     * The hit area widens each handle by its own width on both sides, so a 12 dp handle takes
     * touches across 36 dp.
     */
    private fun touches(finger: RectF, x: Float) = x >= finger.left - fingerWidth && x <= finger.right + fingerWidth

    companion object {
        private const val FINGER_WIDTH_DP = 12f
        private const val NONE = 0
        private const val LEFT = 1
        private const val RIGHT = 2
    }
}
