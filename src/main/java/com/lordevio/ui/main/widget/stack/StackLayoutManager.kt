/*
 * A horizontal LinearLayoutManager that adds a PagerSnapHelper when attached and can block
 * horizontal scrolling. After each layout, and whenever scrolling comes to rest, it takes the
 * first fully visible card. When no card is fully shown, it falls back to the first partly visible
 * one. It passes that position to the listener only when it differs from the last one reported.
 */
package com.lordevio.ui.main.widget.stack

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Horizontal stack of cards that settles on one card at a time. Swiping can be switched off
 * (setCanFling), and the card that comes to rest is reported to the position listener.
 */
class StackLayoutManager : LinearLayoutManager {

    constructor(context: Context) : super(context, RecyclerView.HORIZONTAL, false)

    /**
     * Used when inflated from XML; the attributes are ignored, so the orientation is horizontal
     * here as well.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : this(context)

    private var canFling = true
    private var positionListener: ((Int) -> Unit)? = null
    /**
     * Starts at NO_POSITION so the first real position is always reported.
     */
    private var lastPosition = RecyclerView.NO_POSITION

    fun setCanFling(canFling: Boolean) {
        this.canFling = canFling
    }

    fun setPositionListener(listener: (Int) -> Unit) {
        positionListener = listener
        // Cleared so a new listener hears the current position at once, even when it has not
        // changed.
        lastPosition = RecyclerView.NO_POSITION
        reportPosition()
    }

    /**
     * When false, the RecyclerView does not scroll horizontally by touch.
     */
    override fun canScrollHorizontally(): Boolean = canFling && super.canScrollHorizontally()

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        // Attaching a snap helper to a view that already has a fling listener throws, which can
        // happen when the view is attached to the window again.
        if (view.onFlingListener == null) PagerSnapHelper().attachToRecyclerView(view)
    }

    override fun onLayoutCompleted(state: RecyclerView.State?) {
        super.onLayoutCompleted(state)
        reportPosition()
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (state == RecyclerView.SCROLL_STATE_IDLE) reportPosition()
    }

    private fun reportPosition() {
        // With card 3 partly and card 4 fully visible, this gives 4. Between two cards, with none
        // fully shown, it gives the first partly visible card.
        val position = findFirstCompletelyVisibleItemPosition().takeIf { it != RecyclerView.NO_POSITION }
                ?: findFirstVisibleItemPosition()
        if (position != RecyclerView.NO_POSITION && position != lastPosition) {
            lastPosition = position
            positionListener?.invoke(position)
        }
    }
}
