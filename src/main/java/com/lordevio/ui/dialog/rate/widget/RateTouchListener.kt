package com.lordevio.ui.dialog.rate.widget

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

/**
 * Watches the rate slider: pressing lifts the thumb a little, and releasing the finger reports
 * [firedFinishTouch]. Events are never consumed, so the slider keeps moving as usual.
 */
abstract class RateTouchListener(private val thumb: ImageView) : View.OnTouchListener {

    abstract fun firedFinishTouch()

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> thumb.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(100).start()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                thumb.animate().scaleX(1f).scaleY(1f).setDuration(100).start()
                firedFinishTouch()
            }
        }
        return false
    }

    private companion object {
        const val PRESSED_SCALE = 1.1f
    }
}
