package com.lordevio.ui.main.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout

/**
 * App bar behaviour that reports whether the app bar is at rest: false while it is dragged or
 * scrolled, true again when the gesture ends (the bar then snaps by its scroll flags).
 */
class SnapBehavior @JvmOverloads constructor(context: Context? = null, attrs: AttributeSet? = null) :
        AppBarLayout.Behavior(context, attrs) {

    private var scrollListener: ((Boolean) -> Unit)? = null

    fun setScrollListener(listener: (Boolean) -> Unit) {
        scrollListener = listener
    }

    override fun onTouchEvent(parent: CoordinatorLayout, child: AppBarLayout, ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> scrollListener?.invoke(false)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> scrollListener?.invoke(true)
        }
        return super.onTouchEvent(parent, child, ev)
    }

    override fun onStartNestedScroll(parent: CoordinatorLayout, child: AppBarLayout, directTargetChild: View,
                                     target: View, nestedScrollAxes: Int, type: Int): Boolean {
        val started = super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type)
        if (started) scrollListener?.invoke(false)
        return started
    }

    override fun onStopNestedScroll(coordinatorLayout: CoordinatorLayout, abl: AppBarLayout, target: View, type: Int) {
        super.onStopNestedScroll(coordinatorLayout, abl, target, type)
        scrollListener?.invoke(true)
    }
}
