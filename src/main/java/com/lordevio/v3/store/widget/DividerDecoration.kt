/*
 * getItemOffsets reserves space under a row, and onDraw paints the line inside that space. Both
 * apply the same rule: the last adapter position and views without a position get no line. As a
 * result, the offsets and the drawing stay in agreement.
 */
package com.lordevio.v3.store.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView

/**
 * A line of the given colour and height (px) under every row but the last, inset from the start
 * and the end (px).
 */
class DividerDecoration(
    @ColorInt color: Int,
    private val height: Float,
    private val insetStart: Float,
    private val insetEnd: Float
) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val last = (parent.adapter?.itemCount ?: 0) - 1
        // The height is rounded up so a fractional line still fits: 1.5px reserves 2px. Views with
        // NO_POSITION, such as rows being removed, get no gap.
        outRect.bottom = if (position != RecyclerView.NO_POSITION && position < last) Math.ceil(height.toDouble()).toInt() else 0
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val last = (parent.adapter?.itemCount ?: 0) - 1
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION || position >= last) continue
            // Adding translationY keeps the line attached to a row that is moving in an animation.
            val top = child.bottom + child.translationY
            // The line runs across the list's width, less the horizontal padding and the two
            // insets, starting at the child's bottom edge.
            canvas.drawRect(parent.paddingLeft + insetStart, top, parent.width - parent.paddingRight - insetEnd, top + height, paint)
        }
    }
}
