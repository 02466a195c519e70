/*
 * Shows a media item's selection position as a one-based number on the "on" background, or blank
 * text on the "off" background; for example, num 0 displays 1.
 */
package com.lordevio.ui.gallery.widget

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import stop.motion.app.R

class MediaNumCheckBoxView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    // num is the zero-based selection index, -1 means not selected
    fun setNum(num: Int) {
        text = if (num == -1) "" else (num + 1).toString()
        if (num == -1) setBackgroundResource(R.drawable.media_selectable_num_off)
        else setBackgroundResource(R.drawable.media_selectable_num_on)
    }
}
