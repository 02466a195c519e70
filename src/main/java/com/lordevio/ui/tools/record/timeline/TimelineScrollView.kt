/*
 * Scrolls a single growing child. Whenever a layout widens the child, it scrolls by the growth and
 * then ignores scrollTo and computeScroll until the next layout. While canScroll is false,
 * maxScroll records the furthest offset reached. Afterwards, scroll changes reach scrollListener
 * as fractions of maxScroll, which cutPosition and seekTo also use.
 */
package com.lordevio.ui.tools.record.timeline

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView

class TimelineScrollView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr) {
    private val childView
        get() = getChildAt(0)

    private var autoScrolling = false
    var canScroll = false
    private var scrollPos = 0
    private var maxScroll = 0

    var scrollListener: ((Float) -> Unit)? = null

    fun cutPosition(): Float {
        val position = scrollPos.toFloat() / maxScroll
        // Before any scroll maxScroll is 0, and 0 / 0 is NaN: that too is the whole length.
        return if (position.isNaN() || position < 0.01f) {
            1f
        } else {
            // The cut offset becomes the new maximum; scrollPos 300 of 600 returns 0.5 and sets
            // maxScroll to 300.
            maxScroll = scrollPos
            position
        }
    }

    fun seekTo(seek: Float?) {
        if (seek == null) return
        scrollTo((maxScroll * seek).toInt(), 0)
    }

    fun clear() {
        autoScrolling = false
        canScroll = false
        scrollPos = 0
        maxScroll = 0
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        autoScrolling = false
        val widthBeforeSz = childView.width
        super.onLayout(changed, left, top, right, bottom)
        val diff = childView.width - widthBeforeSz
        if (diff > 0) {
            // Runs before autoScrolling is set, so the scrollTo inside scrollBy is not blocked.
            scrollBy(diff, 0)
            autoScrolling = true
        }
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        if (!canScroll && l > maxScroll) {
            maxScroll = l
        }

        scrollPos = l

        if (canScroll) {
            scrollListener?.invoke(l.toFloat() / maxScroll)
        }
        super.onScrollChanged(l, t, oldl, oldt)
    }

    override fun computeScroll() {
        if (autoScrolling)
            return
        super.computeScroll()
    }

    override fun scrollTo(x: Int, y: Int) {
        if (autoScrolling)
            return
        super.scrollTo(x, y)
    }
}
