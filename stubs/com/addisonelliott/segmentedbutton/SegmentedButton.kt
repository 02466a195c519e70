// Stand-in for the SegmentedButton library's button (see SegmentedButtonGroup.kt): a text that
// shows whether it is the group's selected one.
package com.addisonelliott.segmentedbutton

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

class SegmentedButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        gravity = Gravity.CENTER
        isClickable = true
        updateBackground()
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        updateBackground()
    }

    private fun updateBackground() {
        setBackgroundColor(if (isSelected) SELECTED else Color.TRANSPARENT)
    }

    companion object {
        private const val SELECTED = 0x40FFFFFF
    }
}
