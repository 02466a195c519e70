/*
 * Builds a push settings row by inflating its layout into this ConstraintLayout and then setting
 * the row's title from the SettingsItem styled attribute given in XML. The layout is inflated
 * before the attributes are read, because the title view only exists after inflation.
 */
package com.lordevio.ui.settings.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import stop.motion.app.R

class PushSettingsItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {


    init {
        inflate(context, R.layout.v2_push_settings_item, this)
        initAttributes(context, attrs, defStyleAttr, 0)
    }

    private fun initAttributes(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) {
        // Rows created in code without an AttributeSet skip this, so the title keeps whatever text
        // the layout defines.
        if (attrs != null) {
            val a = context.theme.obtainStyledAttributes(
                attrs,
                editor.video.motion.fast.slow.R.styleable.SettingsItem,
                defStyleAttr,
                defStyleRes
            )
            try {
                findViewById<TextView>(editor.video.motion.fast.slow.R.id.title).text = a.getString(editor.video.motion.fast.slow.R.styleable.SettingsItem_title)


            } finally {
                // Recycled in finally so the TypedArray is released even when the string lookup
                // throws.
                a.recycle()
            }
        }
    }
}
