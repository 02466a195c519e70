/*
 * Text view that can draw a small filled dot above its text to mark a selected option. Toggling
 * isSelectorShow triggers a redraw, and onDraw paints the dot after the normal text so it sits on
 * top.
 */
package com.lordevio.ui.collage.widget.option

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lordevio.ui.base.extensions.getDp
import stop.motion.app.R

class OptionTextView : TextView {


    private val selectorRadius = getDp(3f)
    private val selectionPadding = getDp(2)
    private val selectorPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.collage_option_symbol)
        style = Paint.Style.FILL
    }

    var isSelectorShow = false
        set(value) {
            // Invalidates only on a real change, so setting the same value again causes no redraw.
            if (field != value) {
                field = value
                invalidate()
            }
        }


    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (isSelectorShow) {
            // The dot is centred horizontally, and its centre sits selectionPadding plus two radii
            // below the top, which leaves its top edge selectionPadding plus one radius down.
            canvas.drawCircle(width / 2f, selectionPadding + 2 * selectorRadius, selectorRadius, selectorPaint)
        }
    }
}
