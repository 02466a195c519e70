/*
 * A color slider built on a MotionLayout transition, whose progress is read as a fraction along a
 * gradient line. On each transition change, the color at that fraction is shown in the zoom view
 * and passed to colorListener. The color property reads the last saved progress again on demand.
 */
package com.lordevio.ui.collage.widget

import android.content.Context
import android.util.AttributeSet

import androidx.constraintlayout.motion.widget.MotionLayout

import kotlin.jvm.JvmOverloads

import kotlinx.android.synthetic.main.collage_color_picker.view.*

import stop.motion.app.R

class CollageColorPicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ClickableProgressLayout(context, attrs, defStyleAttr), MotionLayout.TransitionListener {

    private var currentProgress = 0f
    var colorListener: ((color: Int) -> Unit)? = null

    init {
        inflate(context, R.layout.collage_color_picker, this)

        // Without this listener the progress changes would never reach onTransitionChange, and no
        // color would update.
        motionLayout.setTransitionListener(this)
        // Shows the color at the start of the line before the user moves the slider.
        val color = progressLine.getColor(0f)
        zoom.setColor(color)

        anchorView = zoom
    }

    val color get() = progressLine.getColor(currentProgress)

    override fun onTransitionStarted(layout: MotionLayout?, startId: Int, endId: Int) {}
    override fun onTransitionChange(layout: MotionLayout?, startId: Int, endId: Int, progress: Float) {
        // The progress is read from motionLayout instead of the callback argument, and saved so
        // that color gives the same value later.
        currentProgress = motionLayout.progress
        val color = progressLine.getColor(motionLayout.progress)
        zoom.setColor(color)
        colorListener?.invoke(color)
    }

    override fun onTransitionCompleted(layout: MotionLayout?, currentId: Int) {}
    override fun onTransitionTrigger(layout: MotionLayout?, triggerId: Int, positive: Boolean, progress: Float) {}

}
