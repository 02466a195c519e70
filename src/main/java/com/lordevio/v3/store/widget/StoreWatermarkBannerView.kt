/*
 * A store banner with a button for the watermark in-app purchase. A tap on the button is passed to
 * callback, which the host sets after construction.
 */
package com.lordevio.v3.store.widget

import android.content.Context
import android.util.AttributeSet

import com.lordevio.ui.App
import com.lordevio.ui.common.widget.ScreenPercentConstraintView
import com.google.android.material.button.MaterialButton

import com.lordevio.ui.base.billing.InApps

import stop.motion.app.R

class StoreWatermarkBannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ScreenPercentConstraintView(context, attrs, defStyleAttr) {

    init {
        inflateLayout()
        setupButton()
    }

    private fun inflateLayout() {
        inflate(context, R.layout.store_banner_watermark, this)
    }

    private fun setupButton() {
        // The price is read only once, during init, so a price that becomes known later is not
        // shown until the view is built again.
        val price = App.purchases().getPrice(InApps.WATERMARK)

        findViewById<MaterialButton>(R.id.watermark_button).setOnClickListener {
            callback?.invoke()
        }

        // Shows the price only once it is known
        if (price.isNotBlank()) {
            findViewById<MaterialButton>(R.id.watermark_button).text =
                context.getString(R.string.store_remove_watermark_price, price)
        }
    }

    /**
     * Stays null until the host sets it, and because of the safe call a tap before then does
     * nothing.
     */
    var callback: (() -> Unit)? = null
}
