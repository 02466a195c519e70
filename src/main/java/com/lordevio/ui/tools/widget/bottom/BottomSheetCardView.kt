/*
 * Abstract CardView base for the bottom sheets. It draws itself as a flat, transparent card whose
 * top content padding matches its shadow elevation. When attached to a window it looks up the
 * BottomSheetBehavior from its parent and maps the expanded and collapsed states to onExpanded and
 * onCollapsed, which subclasses may override and which by default fire openListener and
 * closeListener. Before attach or after detach the behavior is null, so expand and collapse do
 * nothing and isExpanded returns false.
 */
package com.lordevio.ui.tools.widget.bottom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.lordevio.ui.base.extensions.dimen
import com.google.android.material.bottomsheet.BottomSheetBehavior
import stop.motion.app.R

abstract class BottomSheetCardView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {

    var openListener: (() -> Unit)? = null
    var closeListener: (() -> Unit)? = null

    init {
        // A clickable view consumes touches, so taps on the sheet do not reach views beneath it.
        isClickable = true
        setShadow()
    }

    private fun setShadow() {
        val elevation = context.dimen(R.dimen.edit_tools_sheet_shadow_elevation)
        cardElevation = elevation
        setCardBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
        preventCornerOverlap = false
        // The elevation is truncated to whole pixels for the top padding; for example, 6.5 becomes
        // 6.
        val padding = elevation.toInt()
        setContentPadding(0, padding, 0, 0)
        radius = 0f
    }

    private var bottomSheetBehavior: BottomSheetBehavior<BottomSheetCardView>? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // BottomSheetBehavior.from throws if this view's layout params carry no
        // BottomSheetBehavior, such as when the parent is not a CoordinatorLayout.
        bottomSheetBehavior = BottomSheetBehavior.from(this)
        bottomSheetBehavior?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(view: View, newState: Int) {
                // Dragging, settling and hidden states are ignored.
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> onExpanded()
                    BottomSheetBehavior.STATE_COLLAPSED -> onCollapsed()
                }
            }

            override fun onSlide(view: View, v: Float) = Unit
        })
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clearing the callback stops state changes from reaching a detached view.
        bottomSheetBehavior?.setBottomSheetCallback(null)
        bottomSheetBehavior = null
    }

    open fun onCollapsed() {
        closeListener?.invoke()
    }

    open fun onExpanded() {
        openListener?.invoke()
    }

    open fun expand() {
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    open fun collapse() {
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    fun isExpanded() = bottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED
}
