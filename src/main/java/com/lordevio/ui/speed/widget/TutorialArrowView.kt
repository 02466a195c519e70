/*
 * Shows two looping animated arrows for the speed tutorial and places them horizontally around two
 * given x positions. Construction inflates the arrow layout and builds both animated vector
 * drawables with restart-on-end callbacks. initTutorial then attaches the drawables, sets the
 * margins and starts both loops. Detaching from the window unregisters the callbacks and clears
 * the images.
 */
package com.lordevio.ui.speed.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.lordevio.ui.base.extensions.getDisplayWidth

import kotlinx.android.synthetic.main.layout_tutorial_speed_arrow.view.*

import stop.motion.app.R

class TutorialArrowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Null when the drawable cannot be created from its resource, so every use goes through a safe
     * call.
     */
    var animLeft: AnimatedVectorDrawableCompat? = null
    // Restarts the animation when it ends so it keeps looping
    val leftCallback = object : Animatable2Compat.AnimationCallback() {
        override fun onAnimationEnd(drawable: Drawable) {
            animLeft?.start()
        }
    }

    var animRight: AnimatedVectorDrawableCompat? = null
    val rightCallback = object : Animatable2Compat.AnimationCallback() {
        override fun onAnimationEnd(drawable: Drawable) {
            animRight?.start()
        }
    }

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so both callback
     * properties above are already set when initAnimations registers them here.
     */
    init {
        inflate(context, R.layout.layout_tutorial_speed_arrow, this)
        initAnimations()
    }

    private fun initAnimations() {
        animLeft = AnimatedVectorDrawableCompat.create(context, R.drawable.arrow_anim_left)
        animRight = AnimatedVectorDrawableCompat.create(context, R.drawable.arrow_anim_right)
        animLeft?.registerAnimationCallback(leftCallback)
        animRight?.registerAnimationCallback(rightCallback)
    }

    /**
     * Unregistering first means an animation that ends after detaching is no longer restarted by
     * its callback.
     */
    override fun onDetachedFromWindow() {
        animLeft?.unregisterAnimationCallback(leftCallback)
        animRight?.unregisterAnimationCallback(rightCallback)
        arrowLeft?.setImageDrawable(null)
        arrowRight?.setImageDrawable(null)
        super.onDetachedFromWindow()
    }

    fun initTutorial(leftPosition: Float, rightPosition: Float) {
        val leftParams = arrowLeft.layoutParams as LayoutParams
        val rightParams = arrowRight.layoutParams as LayoutParams
        arrowLeft?.setImageDrawable(animRight)
        arrowRight?.setImageDrawable(animLeft)
        // The end margin is the gap from leftPosition to the display width, so in a display-wide
        // layout the arrow ends at leftPosition; for example, width 1080 and leftPosition 300 give
        // marginEnd 780.
        leftParams.marginEnd = ((context?.let { getDisplayWidth(it) } ?: 0) - leftPosition).toInt()
        rightParams.marginStart = (rightPosition).toInt()
        arrowLeft?.layoutParams = leftParams
        arrowRight?.layoutParams = rightParams

        animLeft?.start()
        animRight?.start()
    }
}
