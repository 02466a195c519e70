/*
 * Hosts a fixed tutorial strip of cut frames: five regular items plus a replacement for the
 * second. setFrames gives all of them the same image. timelineReplaceMode swaps which version of
 * the second frame is visible, so the strip can show the frame before and after it is replaced.
 */
package com.lordevio.ui.dialog.tutorial.widget

import android.content.Context
import android.net.Uri
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

import com.lordevio.core.extensions.hide
import com.lordevio.core.extensions.show

import kotlinx.android.synthetic.main.v2_tutorial_cut_timeline.view.*

import stop.motion.app.R

class CutTimeline @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.v2_tutorial_cut_timeline, this)
    }

    fun setFrames(frame: Uri?) {
        cutFrame1.setFrame(frame)
        cutFrame2.setFrame(frame)
        cutFrame3.setFrame(frame)
        cutFrame4.setFrame(frame)
        cutFrame5.setFrame(frame)
        // The replacement item is loaded as well, so it already has its image when replace mode
        // shows it.
        cutFrame2replace.setFrame(frame)
    }

    fun timelineReplaceMode(replace: Boolean) {
        if (replace) {
            cutFrame2.hide()
            cutFrame2replace.show()
        } else {
            cutFrame2.show()
            cutFrame2replace.hide()
        }
    }

}
