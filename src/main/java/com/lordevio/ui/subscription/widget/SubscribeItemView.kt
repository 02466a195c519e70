/*
 * Draws one selectable plan row with a radio image, a highlight view, a main label and an optional
 * additional label. The checked state lives in itemChecked: setItemChecked stores it and
 * setChecked repaints, and both toggle and the isSelected XML attribute go through that pair. The
 * remote-config colour variant is read once at construction. setContent uses it to tint the main
 * label when extra text is given.
 */
package com.lordevio.ui.subscription.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.lordevio.core.extensions.gone
import com.lordevio.core.extensions.hide
import com.lordevio.core.extensions.show
import com.lordevio.ui.App
import kotlinx.android.synthetic.main.v2_layout_subscribe_item.view.*

class SubscribeItemView @JvmOverloads constructor(

    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0

) : ConstraintLayout(context, attrs, defStyleAttr), Checkable {

    private var itemChecked = false
    private var itemAdditional = false

    lateinit var variant: String

    init {
        View.inflate(context, stop.motion.app.R.layout.v2_layout_subscribe_item, this)
        // Attributes are read before variant is assigned. initAttributes does not use variant, and
        // variant is set before any caller can reach setContent.
        initAttributes(context, attrs, defStyleAttr, 0)
        variant = App.remoteConfig().getTrialColorVariant()
    }

    private fun setItemChecked(checked: Boolean) {
        itemChecked = checked
        setChecked(itemChecked)
    }

    private fun initAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        // Without attrs, the row keeps its defaults: it stays unchecked and the additional label
        // is left as the layout has it.
        if (attrs != null) {
            val arr = context.theme.obtainStyledAttributes(
                attrs,
                editor.video.motion.fast.slow.R.styleable.SubscribeItemView,
                defStyleAttr,
                defStyleRes
            )
            try {
                setItemChecked(arr.getBoolean(editor.video.motion.fast.slow.R.styleable.SubscribeItemView_isSelected, false))
                itemAdditional = arr.getBoolean(editor.video.motion.fast.slow.R.styleable.SubscribeItemView_isAdditional, false)

                if (itemAdditional) {
                    additional?.show()
                } else {
                    additional?.hide()
                }
            } finally {
                // Recycling in finally returns the typed array even when reading an attribute
                // throws.
                arr.recycle()
            }

        }
    }

    fun setContent(mainText: String, additionalText: String = "") {
        main?.text = mainText
        // An empty additionalText takes the extra label out of the layout. A non-empty one fills
        // that label and recolours the main label.
        if (additionalText.isNotEmpty()) {
            additional?.text = additionalText
            setTestColor()
        } else {
            additional?.gone()
        }
    }

    private fun setTestColor() {
        // An unrecognised variant leaves the main label's colour unchanged.
        when (variant) {
            "green" -> main.setTextColor(ContextCompat.getColor(context, stop.motion.app.R.color.trial_color_green))
            "cyan" -> main.setTextColor(ContextCompat.getColor(context, stop.motion.app.R.color.trial_color_cyan))
            "default" -> main.setTextColor(ContextCompat.getColor(context, stop.motion.app.R.color.theme_accent))
        }
    }

    override fun toggle() {
        setItemChecked(!itemChecked)
    }

    override fun isChecked() = itemChecked

    // This only repaints. Calling it alone does not change itemChecked, so isChecked keeps
    // returning the old value.
    override fun setChecked(checked: Boolean) {
        if (checked) {
            imgRadio?.setImageResource(stop.motion.app.R.drawable.ic_subscribe_select)
            selectView?.show()
        } else {
            imgRadio?.setImageResource(stop.motion.app.R.drawable.ic_subscribe_unselect)
            selectView?.hide()
        }
    }

}
