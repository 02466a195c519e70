package com.lordevio.ui.tools.editor.widget.text

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

/**
 * A colour of the text colour strip and the round swatch that shows it.
 */
class ColorWrapper(val color: Int) {

    val drawable: Drawable = GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        setColor(color)
        setStroke(STROKE_WIDTH, STROKE_COLOR)
    }

    companion object {
        private const val STROKE_WIDTH = 2
        private const val STROKE_COLOR = 0x80FFFFFF.toInt()
    }
}
