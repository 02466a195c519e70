/*
 * Shows one purchase option (title, subtitle, price and a selection icon) in a padded card whose
 * background follows a style. Construction inflates the child layout, fills title and subtitle
 * from XML attributes, applies padding and sets the default Black background. After that, setters
 * replace the texts, and selection swaps the icon.
 */
package com.lordevio.ui.subscription.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lordevio.ui.base.extensions.dimenInt
import stop.motion.app.R

class PurchaseItemView(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    ConstraintLayout(context, attrs, defStyle) {

    /**
     * Ties each style to its background drawable, which applyBackground reads.
     */
    enum class PurchaseStyle(@DrawableRes val drawableRes: Int) {
        Black(R.drawable.subscription_item_black), Pink(R.drawable.subscription_item_purple)
    }

    /**
     * Only an actual change reapplies the background.
     */
    var style: PurchaseStyle = PurchaseStyle.Black
        set(value) {
            if (field != value) {
                field = value
                applyBackground()
            }
        }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        // Inflation has to come first, because applyAttributes and the setters find their children
        // with findViewById.
        inflate(context, R.layout.subscription_item_layout, this)
        applyAttributes(context, attrs, defStyle, 0)
        val padding = dimenInt(context, R.dimen.medium)
        setPadding(padding, padding, padding, padding)
        applyBackground()
    }

    private fun applyAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        // When the view is created in code with null attrs, the title and subtitle keep whatever
        // text the layout gives them.
        if (attrs != null)
            context.theme.obtainStyledAttributes(attrs, R.styleable.PurchaseItemView, defStyleAttr, defStyleRes).apply {
                try {
                    // An unset attribute gives empty text rather than null.
                    findViewById<TextView>(R.id.title).text = getString(R.styleable.PurchaseItemView_purchaseTitle) ?: ""
                    findViewById<TextView>(R.id.subtitle).text = getString(R.styleable.PurchaseItemView_purchaseSubtitle) ?: ""
                } finally {
                    // Recycling in finally releases the TypedArray even if setting the text
                    // throws.
                    recycle()
                }
            }
    }

    private fun applyBackground() {
        setBackgroundResource(style.drawableRes)
    }

    fun setTitle(text: String?) {
        findViewById<TextView>(R.id.title).text = text
    }

    fun setSubtitle(text: String?) {
        findViewById<TextView>(R.id.subtitle).text = text
    }

    fun setPrice(text: String?) {
        // Strips a trailing no-break space plus period; any other text passes through unchanged,
        // and null stays null.
        findViewById<AppCompatTextView>(R.id.price).text = text?.removeSuffix("\u00a0.")
    }

    override fun setSelected(selected: Boolean) {
        // The superclass updates the selected state first, then the icon is switched to match it.
        super.setSelected(selected)
        findViewById<ImageView>(R.id.selectIcon)
            .setImageResource(
                if (selected) R.drawable.ic_subscribe_select
                else R.drawable.ic_subscribe_unselect
            )
    }
}
