/*
 * Holds back inflation of a content layout until inflateContent is called, then runs a one-shot
 * preparing callback and a one-shot pending action against the new children. The layout id comes
 * from the contentLayout attribute or a subclass override, and it is reset to 0 once inflated, so
 * 0 means nothing is left to inflate. runWhenInflated uses that id to either run its action now or
 * store it for later. Unless customBackground is set, the view gets a default background and top
 * padding when constructed.
 */
package com.lordevio.ui.common.widget.bottom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import stop.motion.app.R

/**
 * Some operations over [BaseBottomSheetView] that should be called before `view.inflate` can be applied on inflate using [inflateContent]
 * But cases when user calls this function when content already exist requires some redundant operations. So methods from this view designed for simplifying this.
 */
open class LazyBottomSheetView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : BaseBottomSheetView(context, attrs, defStyleAttr) {

    protected open var inflateViewLayout: Int = 0
    private var preparingCallback: ((LazyBottomSheetView) -> Unit)? = null
    private var pendingAction: ((LazyBottomSheetView) -> Unit)? = null
    private val topPadding = context.resources.getDimensionPixelOffset(R.dimen.bottom_sheet_radius_top)

    private var customBackground = false

    init {
        readAttributes(context, attrs, defStyleAttr)
        applyDefaultStyle()
    }

    /**
     * The id is cleared before the callbacks run, so a runWhenInflated call made inside them
     * executes at once instead of being stored and lost. Both callbacks are nulled, so each runs
     * at most once, and a repeated call inflates nothing because the id is already 0.
     */
    private fun inflateDeferredLayout() {
        if (inflateViewLayout != 0) {
            View.inflate(context, inflateViewLayout, this)
            inflateViewLayout = 0
            preparingCallback?.invoke(this)
            preparingCallback = null
            pendingAction?.invoke(this)
            pendingAction = null
        }
    }

    private fun readAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        attrs ?: return
        val attributes = context.theme.obtainStyledAttributes(attrs, R.styleable.LazyBottomSheetView, defStyleAttr, 0)
        try {
            inflateViewLayout = attributes.getResourceId(R.styleable.LazyBottomSheetView_contentLayout, inflateViewLayout)
            customBackground = attributes.getBoolean(R.styleable.LazyBottomSheetView_customBackground, customBackground)
        } finally {
            attributes.recycle()
        }
    }

    private fun applyDefaultStyle() {
        if (!customBackground) {
            setBackgroundResource(R.drawable.bottom_bg)
            setPadding(0, topPadding, 0, 0)
        }
    }

    /**
     * Inflating first means the base implementation runs after the children exist.
     */
    override fun inflateContent() {
        inflateDeferredLayout()
        super.inflateContent()
    }

    fun setPreparingCallback(preparing: (LazyBottomSheetView) -> Unit) {
        preparingCallback = preparing
    }

    /**
     * While inflation is pending, only one action is kept: two calls before inflateContent leave
     * just the second action.
     */
    fun runWhenInflated(action: (LazyBottomSheetView) -> Unit) {
        if (inflateViewLayout == 0) {
            action(this)
        } else {
            pendingAction = action
        }
    }

}
