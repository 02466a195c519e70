// Stand-in for the ironSource ad SDK (not available to this build): no ad network is reachable,
// so every interstitial load fails and nothing is shown.
package com.ironsource.mediationsdk

import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.InterstitialListener

object IronSource {
    private const val NO_ADS = 509
    private var listener: InterstitialListener? = null

    @JvmStatic
    fun setAdaptersDebug(enabled: Boolean) {}

    @JvmStatic
    fun setInterstitialListener(listener: InterstitialListener?) {
        this.listener = listener
    }

    @JvmStatic
    fun removeInterstitialListener() {
        listener = null
    }

    @JvmStatic
    fun loadInterstitial() {
        listener?.onInterstitialAdLoadFailed(IronSourceError(NO_ADS, "No ads to show"))
    }

    @JvmStatic
    fun isInterstitialReady(): Boolean = false

    @JvmStatic
    fun showInterstitial() {
        listener?.onInterstitialAdShowFailed(IronSourceError(NO_ADS, "No ads to show"))
    }

    @JvmStatic
    fun showInterstitial(placement: String) = showInterstitial()
}
