package com.lordevio.ui.collage.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.view.children

/**
 * Takes every touch on it: a tap or drag sets the progress of the MotionLayout inside, so that
 * [anchorView] (the view the transition moves from start to end) comes under the finger.
 */
open class ClickableProgressLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var anchorView: View? = null

    private val motion: MotionLayout?
        get() = children.filterIsInstance<MotionLayout>().firstOrNull()

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = true

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val motion = motion ?: return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                parent?.requestDisallowInterceptTouchEvent(event.actionMasked != MotionEvent.ACTION_UP)
                val anchorWidth = anchorView?.width ?: 0
                val range = (motion.width - anchorWidth).toFloat()
                if (range > 0) {
                    val x = event.x - motion.left - anchorWidth / 2f
                    motion.progress = (x / range).coerceIn(0f, 1f)
                }
            }
        }
        return true
    }
}
