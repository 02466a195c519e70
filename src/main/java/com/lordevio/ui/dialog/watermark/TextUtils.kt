/*
 * Appends the purchase price of an in-app item to a button label and styles only the price part.
 */
package com.lordevio.ui.dialog.watermark

import com.lordevio.core.extensions.applyColor
import com.lordevio.core.extensions.applyFont
import com.lordevio.ui.App
import com.lordevio.ui.base.billing.InApp

import stop.motion.app.R

object TextUtils {

    fun addPrice(text: CharSequence, inApp: InApp): CharSequence {
        val price = App.purchases().getPrice(inApp)
        // A blank price returns the label unchanged, with no trailing space added.
        if (price.isBlank()) return text
        val newText = "$text $price"
        return newText.applyFont(price, R.font.roboto_bold)
            .applyColor(price, R.color.purchase_btn_price)
    }

}
