/*
 * Text view that restyles whatever text it is given. Every setText overload goes through this
 * override, including text set from XML during construction. The text is passed through applyFont
 * with the button_span_pro string and the Roboto Black font; null text is passed on as null.
 */
package com.lordevio.ui.store.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.lordevio.core.extensions.applyFont

import stop.motion.app.R

open class ButtonProView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatTextView(context, attrs, defStyle) {

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        val ssb = text?.applyFont(resources.getString(R.string.button_span_pro), R.font.roboto_black)
        super.setText(ssb, type)
    }

}
