/*
 * A settings banner that shows a rounded background image and a title that depends on whether the
 * user has the pro purchase. Construction inflates the layout first, because the image load and
 * the title update both find their views by id. It then starts the image load and sets the title.
 * onPurchasesUpdated is public so callers can refresh the banner after a purchase, and it also
 * runs on every attach.
 */
package com.lordevio.v3.store.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory

import com.lordevio.ui.App

import com.lordevio.ui.base.extensions.dimenInt

import stop.motion.app.R

class PremiumSmallBanner @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        inflateLayout()
        loadBanner()
        onPurchasesUpdated()
    }

    private fun inflateLayout() {
        inflate(context, R.layout.settings_banner_premium, this)
    }

    private fun loadBanner() {
        val radius = context.dimenInt(R.dimen.settings_banner_radius)
        // FitCenter runs before RoundedCorners, so the corners are cut from the scaled bitmap. The
        // radius is an integer pixel value read from dimens.
        val options = RequestOptions.bitmapTransform(MultiTransformation(
            FitCenter(),
            RoundedCorners(radius)
        ))

        val transition = DrawableCrossFadeFactory.Builder()
            .setCrossFadeEnabled(true)
            .build()

        // Glide applies the transforms off the view and fades the image in once it is ready, so
        // the banner can show without the image at first.
        Glide.with(context)
            .load(R.drawable.bg_settings_banner)
            .apply(options)
            .transition(DrawableTransitionOptions.withCrossFade(transition))
            .into(findViewById<ImageView>(R.id.banner_image))
    }

    fun onPurchasesUpdated() {
        if (App.purchases().isPro()) {
            findViewById<TextView>(R.id.banner_title).setText(R.string.mainpage_premium_card_premium_title)
        } else {
            findViewById<TextView>(R.id.banner_title).setText(R.string.store_pro_card_title)
        }
    }

    // The purchase state is read again each time the banner is attached
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        onPurchasesUpdated()
    }
}
