package com.lordevio.ui.tools.adjust

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Base of a horizontal slider with a value 0..1. Subclasses lay out trackBound (where the value
 * runs from 0 at its left to 1 at its right) and the top and bottom of touchBound (where a touch
 * grabs the slider); recalculateBounds runs on every value change.
 */
abstract class BaseSeekView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    protected val trackBound = RectF()
    protected val touchBound = RectF()

    private var seekListener: ((Float) -> Unit)? = null
    private var isDragging = false

    var value: Float = 0.5f
        set(value) {
            field = value.coerceIn(0f, 1f)
            recalculateBounds()
            invalidate()
        }

    /** The listener gets every value the user drags to. */
    fun setOnSeekListener(listener: (Float) -> Unit) {
        seekListener = listener
    }

    /** Touches are taken across the whole track width. */
    open fun recalculateBounds() {
        touchBound.left = trackBound.left
        touchBound.right = trackBound.right
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                if (!touchBound.contains(event.x, event.y)) return false
                isDragging = true
                parent?.requestDisallowInterceptTouchEvent(true)
                seekTo(event.x)
            }
            MotionEvent.ACTION_MOVE -> if (isDragging) seekTo(event.x)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (isDragging) seekTo(event.x)
                isDragging = false
                parent?.requestDisallowInterceptTouchEvent(false)
            }
        }
        return true
    }

    private fun seekTo(x: Float) {
        if (trackBound.width() <= 0f) return
        value = (x - trackBound.left) / trackBound.width()
        seekListener?.invoke(value)
    }
}
