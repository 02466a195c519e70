/*
 * Shows an interstitial ad on top of the processing screen while a long render runs. Only on first
 * creation, when the current source lasts more than 3000 and the flavor has ads, setAds is posted
 * on the app handler after 600 ms. setAds registers a listener first and then requests a load, and
 * the listener shows the ad once it is ready. On success the listener is removed before navigation
 * goes on.
 */
package com.lordevio.ui.processing

import android.os.Bundle
import android.view.View
import com.lordevio.core.utils.DurationUtils
import com.lordevio.core.utils.Flavor
import com.lordevio.ui.App
import com.lordevio.ui.base.annotations.Back
import com.lordevio.ui.base.annotations.HasMenu
import com.lordevio.ui.base.annotations.Layout
import com.lordevio.ui.base.annotations.StatusBar
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.InterstitialListener
import kotlinx.android.synthetic.main.v2_fragment_processing.*
import stop.motion.app.R

@Layout(R.layout.v2_fragment_processing)
@HasMenu(R.menu.menu_empty)
@Back
@StatusBar(R.color.main_back)
class AdProcessingFragment : ProcessingFragment() {

    override fun onViewCreated(view: View, state: Bundle?) {
        super.onViewCreated(view, state)
        // A restored fragment has saved state, so recreating it, for example on rotation, requests
        // no second ad.
        if (state == null) {
            val project = project!!
            // A stop motion or collage project has no source yet.
            val duration = project.currentSource()?.duration() ?: 0
            if (duration > 3000 && Flavor.hasAds())
                App.handler().postDelayed({
                    // Errors from the ad SDK are only printed, so processing keeps running if the
                    // ad cannot be set up.
                    try {
                        setAds()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }, 600)
        }
    }

    override fun onProgress(progress: Int, part: Int, countParts: Int) {
        // The safe call makes a progress callback that arrives after the view is gone do nothing,
        // and the combined value is divided by 100.
        progressBar?.progress = DurationUtils.getCombiningProgress(progress, part, countParts) / 100f
    }

    override fun onSuccess(output: String?) {
        // The listener is removed first, so a ready callback that arrives later cannot show an ad
        // over the next screen.
        IronSource.removeInterstitialListener()
        super.onSuccess(output)
    }

    private fun setAds() {
        IronSource.setInterstitialListener(object : InterstitialListener {
            override fun onInterstitialAdClicked() {
                //empty
            }

            override fun onInterstitialAdReady() {
                // The Lordevio flavor shows the default placement even when not resumed; other
                // flavors need the fragment resumed and use the named placement.
                if (Flavor.isLordevio())
                    IronSource.showInterstitial()
                else if (isResumed) IronSource.showInterstitial(
                    App.context().getString(R.string.interstitial_placement)
                )
            }

            override fun onInterstitialAdLoadFailed(error: IronSourceError?) {
                //empty
            }

            override fun onInterstitialAdOpened() {
                //empty
            }

            override fun onInterstitialAdClosed() {
                //empty
            }

            override fun onInterstitialAdShowSucceeded() {
                //empty
            }

            override fun onInterstitialAdShowFailed(error: IronSourceError?) {
                //empty
            }
        })
        // The load is requested only after the listener is set, so the ready callback reaches it.
        IronSource.loadInterstitial()
    }
}
