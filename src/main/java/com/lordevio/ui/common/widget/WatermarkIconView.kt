/*
 * Makes an image view pulse by shrinking and regrowing its scale in a loop, starting when the view
 * is attached to a window and cancelling when it is detached. Each attach builds and starts a new
 * animator set and stores it for the later cancel.
 */
package com.lordevio.ui.common.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.AccelerateInterpolator
import androidx.appcompat.widget.AppCompatImageView

class WatermarkIconView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {
    /**
     * Holds the most recently started set, so that detaching cancels that one; each attach
     * replaces it.
     */
    var animator: Animator? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        animateScale()
    }

    private fun animateScale() {
        val set = AnimatorSet()
        set.play(
            ObjectAnimator.ofFloat(this, "scaleX", SCALE).apply {
                repeatMode = ObjectAnimator.REVERSE
                repeatCount = ObjectAnimator.INFINITE
            }
        ).with(
            ObjectAnimator.ofFloat(this, "scaleY", SCALE).apply {
                repeatMode = ObjectAnimator.REVERSE
                repeatCount = ObjectAnimator.INFINITE
            }
        )
        set.apply {
            // The set's duration applies to both children, so each shrink or regrow half-cycle
            // takes 350 ms after a 200 ms delay.
            duration = 350
            startDelay = 200
            interpolator = AccelerateInterpolator()
            start()
        }
        animator = set
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator?.cancel()
    }


    companion object {
        private const val SCALE = 0.7f
    }
}
