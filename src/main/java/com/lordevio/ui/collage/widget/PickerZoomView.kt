/*
 * Inflates a colour-picker magnifier layout and tints its selected image with a chosen colour.
 */
package com.lordevio.ui.collage.widget

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.core.widget.ImageViewCompat
import stop.motion.app.R
import editor.video.motion.fast.slow.R as EditorR

class PickerZoomView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.color_picker_zoom, this)
    }

    /**
     * The colour is a packed ARGB int, and it is wrapped as a single-state tint list so it applies
     * in every view state.
     */
    fun setColor(@ColorInt color: Int) {
        ImageViewCompat.setImageTintList(findViewById<ImageView>(EditorR.id.selected), ColorStateList.valueOf(color))
    }
}
