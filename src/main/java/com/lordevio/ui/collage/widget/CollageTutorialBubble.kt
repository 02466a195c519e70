/*
 * Shows a tutorial hint whose two texts depend on its mode, and its okay button calls
 * App.uiPreferences().end with the mode key, then hands the bubble to a callback. getBubble builds
 * an instance with a generated id and a MATCH_CONSTRAINT width. Both are needed before
 * setConstraints can position the bubble against a collage view in the parent ConstraintLayout.
 */
package com.lordevio.ui.collage.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.lordevio.ui.App
import com.lordevio.ui.collage.enums.BubbleMode
import stop.motion.app.R
import editor.video.motion.fast.slow.R as EditorR

class CollageTutorialBubble @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * The property initializer skips this setter, which is why init also calls setModeText.
     */
    var mode: BubbleMode = BubbleMode.TUTORIAL_ZOOM
        set(value) {
            field = value
            setModeText()
        }

    var callback: ((v: View) -> Unit)? = null

    init {
        inflate(context, R.layout.collage_tutorial_bubble, this)
        setModeText()
        findViewById<TextView>(EditorR.id.okay).setOnClickListener {
            // The preference call for the current mode runs before the callback.
            App.uiPreferences().end(mode.key)
            callback?.invoke(callbackView())
        }
    }

    private fun setModeText() {
        when (mode) {
            BubbleMode.TUTORIAL_ZOOM -> {
                findViewById<TextView>(EditorR.id.title).text = context.getString(R.string.collage_tutorial_scale)
                findViewById<TextView>(EditorR.id.sub).text = context.getString(R.string.collage_tutorial_scale_description)
            }
            BubbleMode.TUTORIAL_SWAP -> {
                findViewById<TextView>(EditorR.id.title).text = context.getString(R.string.collage_change_order)
                findViewById<TextView>(EditorR.id.sub).text = context.getString(R.string.collage_tutorial_move)
            }
            else -> {
            }
        }
    }

    /**
     * The layout must be the bubble's parent and the collage argument is a view id. Cloning keeps
     * the other views' constraints, and only this bubble's constraints are changed before they are
     * applied back.
     */
    fun setConstraints(layout: ConstraintLayout, collage: Int) {
        val constraints = ConstraintSet()
        constraints.clone(layout)
        // In every mode the bubble's bottom is aligned to the collage's bottom.
        constraints.connect(id, ConstraintSet.BOTTOM, collage, ConstraintSet.BOTTOM)
        when (mode) {
            // With both top and bottom pinned, the wrap-content bubble is centered vertically on
            // the collage and aligned to its end edge.
            BubbleMode.TUTORIAL_ZOOM -> {
                constraints.connect(id, ConstraintSet.TOP, collage, ConstraintSet.TOP)
                constraints.connect(id, ConstraintSet.END, collage, ConstraintSet.END)
            }
            BubbleMode.TUTORIAL_SWAP -> {
                // Only the bottom and start are pinned, so the bubble sits in the collage's
                // bottom-start corner.
                constraints.connect(id, ConstraintSet.START, collage, ConstraintSet.START)
            }
            else -> {
            }
        }
        // The bubble takes 57% of the parent's width, which works because getBubble gives it a
        // MATCH_CONSTRAINT width.
        constraints.constrainPercentWidth(id, .57f)
        constraints.applyTo(layout)
    }

    companion object {

        /**
         * Delegates to the preferences using the mode's key.
         */
        fun isShow(tutorial: BubbleMode): Boolean = App.uiPreferences().isShow(tutorial.key)

        @SuppressLint("WrongConstant")
        fun getBubble(
            context: Context,
            modeBubble: BubbleMode,
            callback: (view: View) -> Unit
        ): CollageTutorialBubble {
            val bubble = CollageTutorialBubble(context)
            bubble.layoutParams = LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.WRAP_CONTENT)
            // ConstraintSet addresses views by id, so setConstraints depends on this id.
            bubble.id = View.generateViewId()
            bubble.mode = modeBubble
            bubble.callback = callback
            return bubble
        }
    }

    /**
     * Returns the bubble itself, so the callback receives this view.
     */
    private fun callbackView() = this
}
