package com.lordevio.ui.collage.widget.preview

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * A cell of a grid view: it sits at its bound (in the parent's coordinates) through its
 * translation, with the bound's size.
 */
open class CellView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var animator: ValueAnimator? = null

    fun setBound(bound: RectF) {
        animator?.cancel()
        applyBound(bound.left, bound.top, bound.width(), bound.height())
    }

    /** Moves and resizes from where the cell is now to [bound]. */
    fun setBoundAnimate(bound: RectF) {
        animator?.cancel()
        val from = currentBound()
        val to = RectF(bound)
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = DURATION
            addUpdateListener {
                val f = it.animatedValue as Float
                applyBound(
                    from.left + (to.left - from.left) * f,
                    from.top + (to.top - from.top) * f,
                    from.width() + (to.width() - from.width()) * f,
                    from.height() + (to.height() - from.height()) * f
                )
            }
            start()
        }
    }

    /** Where the cell is drawn now, in the parent's coordinates. */
    fun currentBound(): RectF {
        val w = layoutParams?.width?.takeIf { it >= 0 } ?: width
        val h = layoutParams?.height?.takeIf { it >= 0 } ?: height
        val left = translationX + parentPaddingLeft()
        val top = translationY + parentPaddingTop()
        return RectF(left, top, left + w, top + h)
    }

    private fun applyBound(left: Float, top: Float, width: Float, height: Float) {
        val params = layoutParams ?: LayoutParams(0, 0)
        if (params.width != width.toInt() || params.height != height.toInt() || layoutParams == null) {
            params.width = width.toInt()
            params.height = height.toInt()
            layoutParams = params
        }
        // The parent places children inside its padding; the bound already counts it.
        translationX = left - parentPaddingLeft()
        translationY = top - parentPaddingTop()
    }

    private fun parentPaddingLeft() = (parent as? View)?.paddingLeft ?: 0

    private fun parentPaddingTop() = (parent as? View)?.paddingTop ?: 0

    companion object {
        private const val DURATION = 250L
    }
}
