package com.lordevio.ui.common.widget.bottom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * A sheet at the bottom of its parent, hidden until [show] (or [inflateContent]) slides it in.
 * An optional dim view is shown behind it; a tap on the dim closes the sheet when it is hideable.
 * Inside a CoordinatorLayout with a BottomSheetBehavior the behavior moves the sheet; elsewhere
 * the sheet slides by itself.
 */
open class BaseBottomSheetView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var bottomSheetBehavior: BottomSheetBehavior<*>? = null
        private set

    private var closeListener: (() -> Unit)? = null
    private var dimView: View? = null
    private var closing = false

    init {
        isClickable = true
        visibility = View.GONE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        bottomSheetBehavior = ((layoutParams as? CoordinatorLayout.LayoutParams)?.behavior as? BottomSheetBehavior<*>)
            ?.apply {
                addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        if (newState == BottomSheetBehavior.STATE_HIDDEN) onHidden()
                    }

                    override fun onSlide(bottomSheet: View, slideOffset: Float) = Unit
                })
            }
    }

    /** Called once the content exists: refreshes it and shows the sheet. */
    open fun inflateContent() {
        refreshContent()
        show()
    }

    /** Brings the content up to date; subclasses fill it. */
    open fun refreshContent() {}

    fun setCloseListener(listener: () -> Unit) {
        closeListener = listener
    }

    fun setDimView(view: View) {
        dimView = view
        view.setOnClickListener { if (bottomSheetBehavior?.isHideable != false) close() }
        view.visibility = if (visibility == View.VISIBLE) View.VISIBLE else View.GONE
    }

    fun show() {
        closing = false
        visibility = View.VISIBLE
        dimView?.apply {
            alpha = 0f
            visibility = View.VISIBLE
            animate().alpha(1f).setDuration(DURATION).start()
        }
        val behavior = bottomSheetBehavior
        if (behavior != null) {
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        } else {
            translationY = if (height > 0) height.toFloat() else 0f
            animate().translationY(0f).setDuration(DURATION).setListener(null).start()
        }
    }

    fun hide() {
        if (visibility != View.VISIBLE) {
            if (closing) onHidden()
            return
        }
        dimView?.animate()?.alpha(0f)?.setDuration(DURATION)?.withEndAction { dimView?.visibility = View.GONE }?.start()
        val behavior = bottomSheetBehavior
        if (behavior != null && behavior.isHideable) {
            behavior.state = BottomSheetBehavior.STATE_HIDDEN
        } else {
            animate().translationY(height.toFloat()).setDuration(DURATION).withEndAction { onHidden() }.start()
        }
    }

    /** Hides the sheet, then tells the close listener. */
    fun close() {
        closing = true
        hide()
    }

    private fun onHidden() {
        visibility = View.GONE
        translationY = 0f
        onHide()
        if (closing) {
            closing = false
            closeListener?.invoke()
        }
    }

    /** Called each time the sheet has gone. */
    open fun onHide() {}

    companion object {
        private const val DURATION = 250L
    }
}
