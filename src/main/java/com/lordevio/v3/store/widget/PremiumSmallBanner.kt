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

import billing.BillingListener
import billing.LifecycleTracker
import billing.isPremium

import dimensions.dimenInt

import resources.ViewIds

import stop.motion.app.R

class PremiumSmallBanner @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), BillingListener {

    init {
        inflateLayout()
        loadBanner()
        // Sets the right title at creation, because updates only arrive once the view is attached.
        onPurchasesUpdated()
    }

    private fun inflateLayout() {
        inflate(context, R.layout.settings_banner_premium, this)
    }

    private fun loadBanner() {
        val radius = context.dimenInt(R.dimen.settings_banner_radius)
        // The image is fitted first and then rounded, so the radius applies to the scaled image's
        // own edges.
        val options = RequestOptions.bitmapTransform(MultiTransformation(
            FitCenter(),
            RoundedCorners(radius)
        ))

        // With cross-fade enabled, the previous drawable fades out as the new one fades in, rather
        // than staying underneath it.
        val transition = DrawableCrossFadeFactory.Builder()
            .setCrossFadeEnabled(true)
            .build()

        Glide.with(context)
            .load(R.drawable.bg_settings_banner)
            .apply(options)
            .transition(DrawableTransitionOptions.withCrossFade(transition))
            .into(findViewById<ImageView>(ViewIds.banner_image))
    }

    override fun onPurchasesUpdated() {
        // Only the title depends on premium state in this banner.
        if (App.billing().isPremium()) {
            findViewById<TextView>(ViewIds.banner_title).setText(R.string.mainpage_premium_card_premium_title)
        } else {
            findViewById<TextView>(ViewIds.banner_title).setText(R.string.store_pro_card_title)
        }
    }

    // Receives purchase updates only while attached
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Attach and detach can happen several times, so registering here must stay paired with
        // the unregister below.
        LifecycleTracker.register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        LifecycleTracker.unregister(this)
    }
}
