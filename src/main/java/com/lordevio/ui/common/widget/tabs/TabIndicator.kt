/*
 * Keeps two pieces of state. The selected index sets the text colours at once. A fractional
 * position is moved toward that index by the animator and read by draw to place the pill. The host
 * supplies the drawing area through setBounds and calls draw with its own canvas.
 */
package com.lordevio.ui.common.widget.tabs

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.ViewGroup
import android.widget.TextView

/**
 * Draws a rounded pill behind the selected tab of [view] (its children are the tabs, of equal
 * width) and colours the tab texts. The pill slides to a newly selected tab.
 */
class TabIndicator(private val view: ViewGroup, private val style: Style) {

    data class Style(val color: Int, val radius: Float, val textStyle: TextStyle)

    /** [paddingHorizontal] and [paddingVertical] inset the pill inside its tab. */
    data class TextStyle(
        val typefaceStyle: Int,
        val textColor: Int,
        val selectedColor: Int,
        val textSize: Float,
        val paddingHorizontal: Float,
        val paddingVertical: Float
    )

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = this@TabIndicator.style.color }
    private val bounds = RectF()
    private val pill = RectF()
    private var selected = 0
    private var position = 0f
    private var animator: ValueAnimator? = null

    fun setBounds(left: Float, top: Float, width: Int, height: Int) {
        bounds.set(left, top, left + width, top + height)
        updateTexts()
    }

    fun select(index: Int) {
        selected = index
        updateTexts()
        animator?.cancel()
        // Animates from the current, possibly mid-way, position, so a new select during a slide
        // carries on from where the pill is. Each frame invalidates the host so that it draws
        // again.
        animator = ValueAnimator.ofFloat(position, index.toFloat()).apply {
            duration = DURATION
            addUpdateListener {
                position = it.animatedValue as Float
                view.invalidate()
            }
            start()
        }
    }

    fun draw(canvas: Canvas) {
        val count = view.childCount
        if (count == 0 || bounds.isEmpty) return
        // Tabs are taken as equal slices of the bounds. With a width of 300 and 3 children each
        // tab is 100 px, and position 1.5 puts the pill's left edge at 150 plus the horizontal
        // padding.
        val tabWidth = bounds.width() / count
        val text = style.textStyle
        pill.set(
            bounds.left + tabWidth * position + text.paddingHorizontal,
            bounds.top + text.paddingVertical,
            bounds.left + tabWidth * (position + 1) - text.paddingHorizontal,
            bounds.bottom - text.paddingVertical
        )
        canvas.drawRoundRect(pill, style.radius, style.radius, paint)
    }

    private fun updateTexts() {
        for (i in 0 until view.childCount) {
            (view.getChildAt(i) as? TextView)?.setTextColor(
                if (i == selected) style.textStyle.selectedColor else style.textStyle.textColor
            )
        }
    }

    companion object {
        private const val DURATION = 200L
    }
}
