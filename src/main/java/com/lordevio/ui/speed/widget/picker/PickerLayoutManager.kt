/*
 * Lays items out in one horizontal row. After each layout and each horizontal scroll, it fades
 * every child by its distance from the view's center and finds the adapter position of the child
 * nearest that center. The selection listener fires only when that nearest position changes. The
 * layout callback runs once, on the next layout, and is then dropped.
 */
package com.lordevio.ui.speed.widget.picker

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class PickerLayoutManager(context: Context) :
    LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {

    private var unselectedAlpha = .3f

    var selectPositionListener: ((Int) -> Unit)? = null
    /**
     * Starts at -1, so the first pass that finds a child always reports a position.
     */
    var lastDispatchPosition = -1

    var layoutCallback: (() -> Unit)? = null

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) {
        super.onLayoutChildren(recycler, state)

        layoutCallback?.invoke()
        layoutCallback = null
        setAlpha()
    }

    override fun scrollHorizontallyBy(
        dx: Int,
        recycler: RecyclerView.Recycler?,
        state: RecyclerView.State?
    ): Int =
        if (orientation == RecyclerView.HORIZONTAL) {
            super.scrollHorizontallyBy(dx, recycler, state)
                .also { setAlpha() }
        } else 0

    private fun setAlpha() {
        val parentCenterPosition = width / 2f
        var minDelta = width.toFloat()
        var newPosition = -1
        for (i in 0 until childCount) {
            val child = getChildAt(i) ?: return

            val availableWidthForAlpha = getDecoratedRight(child) - getDecoratedLeft(child).toFloat()
            val childDelta =
                abs(parentCenterPosition - ((getDecoratedLeft(child) + getDecoratedRight(child)) / 2f))

            // keep full alpha within a small zone around the center
            val d = availableWidthForAlpha / 10f
            // With a 100 px child, d is 10: a center offset of 0 gives 0, an offset of 55 gives
            // 45/90 = 0.5, and 100 or more gives 1. The next step scales this by 0.7, so child
            // alpha runs from 1 down to 0.3, and 0.5 becomes 0.65.
            var alpha = min(max(childDelta - d, 0f), 0f + availableWidthForAlpha - d) / (availableWidthForAlpha - d)
            alpha *= (1f - unselectedAlpha)
            child.alpha = 1f - alpha

            if (minDelta > childDelta) {
                minDelta = childDelta
                newPosition = getPosition(child)
            }
        }

        if (newPosition != -1 && lastDispatchPosition != newPosition) {
            lastDispatchPosition = newPosition
            selectPositionListener?.invoke(newPosition)
        }
    }
}
