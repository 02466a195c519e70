/*
 * Shows a percentage string as a two-digit minutes:seconds value scaled by duration. For text "50"
 * and duration 200 the value becomes 100, which is shown as 01:40.
 */
package com.lordevio.ui.audio.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView

class BubbleTextView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) : AppCompatTextView(context, attributeSet, defStyle) {

    var duration = 1L

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        // Text that is not a number counts as 1.
        var progress = text.toString().toIntOrNull() ?: 1
        if (duration == 0L) duration = 1
        progress = (progress / 100.0f * duration).toInt()
        val progressMin = (progress / 60)
        progress %= 60
        super.setText(String.format("%02d:%02d", progressMin, progress), type)
    }
}
