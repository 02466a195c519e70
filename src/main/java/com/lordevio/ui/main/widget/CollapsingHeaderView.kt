/*
 * Stacks its children vertically inside an AppBarLayout and, on every offset change from that bar,
 * shifts each child down by the distance the bar has scrolled up. It registers itself as the bar's
 * offset listener on attach and removes itself on detach. Each layout pass first lets every
 * child's tagged offset helper react to the new layout, then recomputes minimumHeight from the
 * first two children.
 */
package com.lordevio.ui.main.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.core.view.get
import com.lordevio.ui.base.view.ViewOffsetHelper
import com.google.android.material.appbar.AppBarLayout
import stop.motion.app.R

/**
 * Vertical header placed inside an AppBarLayout that offsets its children
 * by the vertical offset received from the AppBarLayout.
 */
class CollapsingHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    LinearLayout(context, attrs, defStyleAttr),
    AppBarLayout.OnOffsetChangedListener {
    private var currentOffset: Int = 0

    init {
        orientation = VERTICAL
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        val parent = parent
        // Only an AppBarLayout parent sends offsets. Under any other parent no listener is added
        // and children are never offset.
        if (parent is AppBarLayout) {
            parent.addOnOffsetChangedListener(this)

            ViewCompat.requestApplyInsets(this)
        }
    }

    override fun onDetachedFromWindow() {
        // Remove our OffsetUpdateListener
        val parent = parent
        if (parent is AppBarLayout) {
            parent.removeOnOffsetChangedListener(this)
        }

        super.onDetachedFromWindow()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // The helpers must see the new layout before the next offset is applied, or offsets would
        // be relative to stale positions.
        for (view in children) {
            view.getViewOffsetHelper().onViewLayout()
        }
        minimumHeight = calculateMinimumHeight()
    }

    private fun calculateMinimumHeight(): Int {
        // Requires at least two children, or this[1] throws. Example: children 100 and 40 px tall
        // with a 56 px dimension give a minimum height of 196.
        return this[0].height + this[1].height + resources.getDimension(R.dimen.main_cell_collapse_height).toInt()
    }

    /**
     * AppBarLayout reports 0 when expanded and negative values while collapsing. An offset of -80
     * moves each child 80 px down, cancelling the bar's upward scroll.
     */
    override fun onOffsetChanged(layout: AppBarLayout, verticalOffset: Int) {
        currentOffset = verticalOffset
        children.forEach { view ->
            view.getViewOffsetHelper().setTopAndBottomOffset(-verticalOffset)
        }
    }

    companion object {

        /**
         * Creates the helper lazily and caches it in the view's tag, so repeated layout and offset
         * calls reuse the same helper per child.
         */
        internal fun View.getViewOffsetHelper(): ViewOffsetHelper {
            var viewOffsetHelper: ViewOffsetHelper? = getTag(R.id.view_offset_helper) as? ViewOffsetHelper
            if (viewOffsetHelper == null) {
                viewOffsetHelper = ViewOffsetHelper(this)
                setTag(R.id.view_offset_helper, viewOffsetHelper)
            }
            return viewOffsetHelper
        }
    }
}
