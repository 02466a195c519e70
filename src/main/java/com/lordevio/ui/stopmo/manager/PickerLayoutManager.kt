/*
 * Makes a horizontal list behave like a snapping picker. The attached RecyclerView is padded by
 * half the display width on each side so the end items can reach the middle. A LinearSnapHelper
 * settles flings on an item, and every child is dimmed except the one straddling the center. Alpha
 * is recomputed whenever a child is added and after each horizontal scroll. When scrolling goes
 * idle, the most opaque child is reported to pickerListener. Vertical scrolling is refused.
 */
package com.lordevio.ui.stopmo.manager

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.ui.base.extensions.getDisplayWidth

open class PickerLayoutManager(
    context: Context,
    orientation: Int,
    reverseLayout: Boolean
) : LinearLayoutManager(context, orientation, reverseLayout) {

    /**
     * Captured on attach; setPadding does nothing until this is set.
     */
    private var recycler: RecyclerView? = null
    private var snapHelper: LinearSnapHelper? = null

    var pickerListener: OnPickerListener? = null

    override fun onAttachedToWindow(view: RecyclerView?) {
        super.onAttachedToWindow(view)
        recycler = view
    }

    override fun addView(child: View?) {
        super.addView(child)
        updateChildAlpha()
    }

    override fun onLayoutCompleted(state: RecyclerView.State?) {
        super.onLayoutCompleted(state)
        // Runs after every layout pass; padding is reapplied each time, but the snap helper is
        // created only once.
        setPadding()
    }

    private fun setPadding() {
        val displayWidth = recycler?.context?.getDisplayWidth() ?: 0
        if (recycler != null) {
            recycler!!.setPadding(displayWidth / 2, 0, displayWidth / 2, 0)
        }

        if (snapHelper == null && recycler != null) {
            snapHelper = LinearSnapHelper()
            // attachToRecyclerView throws if an OnFlingListener is already set, so any existing
            // one is cleared first.
            recycler!!.onFlingListener = null
            snapHelper!!.attachToRecyclerView(recycler)
        }
    }

    // The child crossing the horizontal center is fully opaque, the others are dimmed.
    private fun updateChildAlpha() {
        val parentCenter = width / 2f

        var i = 0
        while (i < childCount) {
            val child = getChildAt(i) ?: break

            val childLeft = getDecoratedLeft(child)
            val childRight = getDecoratedRight(child)

            // Example: with width 1000 the center is 500, so a child spanning 450 to 550 gets
            // alpha 1 and one spanning 550 to 650 gets 0.4; a child whose edge sits exactly on 500
            // is dimmed.
            child.alpha = if (childLeft < parentCenter && childRight > parentCenter) 1f else 0.4f

            i++
        }
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (state == RecyclerView.SCROLL_STATE_IDLE && pickerListener != null) {
            // Once scrolling stops, the most opaque (centered) child is the selected one.
            var targetIndex = 0
            var maxAlpha = 0f

            var i = 0
            while (i < childCount) {
                val child = getChildAt(i)
                child?.let {
                    // The strict comparison keeps the first child at the highest alpha; if all are
                    // dimmed, the first child wins because 0.4 beats the starting 0.
                    if (maxAlpha < it.alpha) {
                        maxAlpha = it.alpha
                        targetIndex = i
                    }
                }
                i++
            }

            val view = getChildAt(targetIndex)
            if (view != null) {
                pickerListener?.selectedView(view)
            }
        }
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        return if (orientation == HORIZONTAL) {
            val scroll = super.scrollHorizontallyBy(dx, recycler, state)
            updateChildAlpha()
            scroll
        } else {
            0
        }
    }

    interface OnPickerListener {
        fun selectedView(view: View)
    }
}
