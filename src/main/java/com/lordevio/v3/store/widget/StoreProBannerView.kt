/*
 * A store banner that draws a rounded, center-cropped image as its own background and shows a
 * title and subtitle for either the pro or the non-pro state. The layout is inflated before
 * anything else because the text update finds its views by id. The image arrives later through the
 * intoDrawable callback. onPurchasesUpdated runs at construction, on each attach and whenever a
 * caller invokes it.
 */
package com.lordevio.v3.store.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

import com.lordevio.core.extensions.intoCallback as intoDrawable
import com.lordevio.ui.App
import com.lordevio.ui.common.widget.ScreenPercentConstraintView

import com.lordevio.ui.base.extensions.dimenInt

import stop.motion.app.R

class StoreProBannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ScreenPercentConstraintView(context, attrs, defStyleAttr) {

    init {
        inflateLayout()
        loadBackground()
        onPurchasesUpdated()
    }

    private fun inflateLayout() {
        inflate(context, R.layout.store_banner_premium, this)
    }

    private fun loadBackground() {
        val radius = context.dimenInt(R.dimen.store_banner_radius)
        val options = RequestOptions.bitmapTransform(MultiTransformation(
            CenterCrop(),
            RoundedCorners(radius)
        ))

        Glide.with(context)
            .load(R.drawable.store_banner_premium)
            .apply(options)
            .intoDrawable { background = it }
    }

    fun onPurchasesUpdated() {
        // The title and subtitle are always set together, so the two lines never show different
        // states.
        if (App.purchases().isPro()) {
            findViewById<TextView>(R.id.banner_title).setText(R.string.mainpage_premium_card_premium_title)
            findViewById<TextView>(R.id.banner_subtitle).setText(R.string.mainpage_premium_card_premium_subtitle)
        } else {
            findViewById<TextView>(R.id.banner_title).setText(R.string.store_pro_card_title)
            findViewById<TextView>(R.id.banner_subtitle).setText(R.string.store_pro_card_subtitle)
        }
    }

    // The purchase state is read again each time the banner is attached
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        onPurchasesUpdated()
    }
}
