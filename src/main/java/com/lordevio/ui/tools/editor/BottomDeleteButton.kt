/*
 * A frame layout that inflates the editor delete layout into itself and switches between a filled
 * and an unfilled look. Assigning filled re-styles the view only when the value actually changes.
 * The filled look tints the icon, fades the circle and shadow children in and scales the whole
 * view to 1.1; the unfilled look reverses each step. changeFilledWithVibration wraps that setter
 * and adds a short vibration on the switch to filled.
 */
package com.lordevio.ui.tools.editor

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.lordevio.core.extensions.vibrate
import stop.motion.app.R

class BottomDeleteButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val iconFillColor: Int
    private val iconFreeColor: Int

    /**
     * Inflating must come before onChangeState, because fill and free look up the icon, circle and
     * shadow children. The backing field of filled still holds its default false here, so the view
     * starts in the unfilled look.
     */
    init {
        iconFillColor = ContextCompat.getColor(context, R.color.editor_delete_icon_filled)
        iconFreeColor = ContextCompat.getColor(context, R.color.editor_delete_icon_unfilled)
        inflate(context, R.layout.layout_editor_delete, this)
        onChangeState()
    }

    var filled = false
        set(value) {
            // Setting the same value again is ignored, so the animations are not restarted.
            if (field != value) {
                field = value
                onChangeState()
            }
        }

    /**
     * Returns true only when the state actually flipped. It vibrates only on a false-to-true flip,
     * so repeated calls while already filled stay silent.
     */
    fun changeFilledWithVibration(isFilled: Boolean): Boolean {
        val lastValueFilled = filled
        filled = isFilled
        val filledIsChanged = lastValueFilled != filled
        if (filledIsChanged && filled) {
            context?.vibrate(10)
        }
        return filledIsChanged
    }

    private fun onChangeState() {
        if (filled) fill() else free()
    }

    /**
     * SRC_IN replaces the icon's colour but keeps its alpha shape.
     */
    private fun setTint(color: Int) {
        (findViewById<ImageView>(editor.video.motion.fast.slow.R.id.icon)).setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    private fun fill() {
        setTint(iconFillColor)
        findViewById<View>(editor.video.motion.fast.slow.R.id.circle).animate().alpha(1f).start()
        findViewById<View>(editor.video.motion.fast.slow.R.id.shadow).animate().alpha(1f).start()
        animate().scaleX(1.1f).scaleY(1.1f).start()
    }

    private fun free() {
        setTint(iconFreeColor)
        findViewById<View>(editor.video.motion.fast.slow.R.id.circle).animate().alpha(0f).start()
        findViewById<View>(editor.video.motion.fast.slow.R.id.shadow).animate().alpha(0f).start()
        animate().scaleX(1f).scaleY(1f).start()
    }
}
