/*
 * Shows the subscription screen: prices, purchase click handling chosen from the subscriptions
 * already owned, a looping header video, and terms text with two document links. The tracking
 * bundle from newInstance is read on view creation to log where the screen was opened from, and
 * again in onPurchased to log the purchase with its source and pack or filter details. The header
 * player follows the lifecycle: it repeats while resumed, pauses in onPause and gets onDestroyView
 * with the view.
 */
package com.lordevio.ui.subscription

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.lordevio.core.extensions.setLinks
import com.lordevio.core.items.Filter
import com.lordevio.ui.App
import com.lordevio.ui.base.LandingBaseFragment
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.base.annotations.Back
import com.lordevio.ui.base.annotations.Layout
import com.lordevio.ui.base.billing.InApps
import com.lordevio.ui.base.billing.PurchaseListener
import com.lordevio.ui.edit.player.SurfacePlayerView
import com.lordevio.ui.settings.DocumentsActivity

import kotlinx.android.synthetic.main.v2_fragment_subscription.*

import stop.motion.app.R

@Layout(R.layout.v2_fragment_subscription)
@Back
class SubscriptionFragment : LandingBaseFragment(), PurchaseListener {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initTextFields()
        checkSubscriptionMethod()
        // The callback passes its argument on to setSystemBarColor.
        header.initPlayer {
            setSystemBarColor(it)
        }
        initTerms()
        val data = arguments?.getBundle(
                Tracker.KEY
        )
        // Opening is logged only when a bundle was passed and ProSource.get finds a source in it.
        if (data != null) {
            val source = Tracker.ProSource.get(data)
            if (source != null) {
                Tracker.openProFrom(source)
            }
        }
    }

    private fun initTerms() {
        val text1 = getString(R.string.subscription_terms_1)
        val text2 = getString(R.string.subscription_terms_2)
        val text3 = getString(R.string.subscription_terms_3)
        val text4 = getString(R.string.subscription_terms_4)
        val text5 = getString(R.string.subscription_terms_5)
        // If the first terms string starts or ends with a period, the parts join with spaces into
        // one paragraph; otherwise each part goes on its own line.
        val separator = if (text1.run { endsWith(".") || startsWith(".") }) " " else "\n"
        val fullText = listOf(text1, text2, text3, text4, text5).joinToString(separator)
        val urls = listOf(
                getString(R.string.terms_of_use_premium),
                getString(R.string.privacy_policy_premium)
        )
        // The URLs follow a blank line, joined by " | " in the same order as urls, so callback
        // position 0 opens the terms and any other position opens the privacy policy.
        val linkedText = "$fullText\n\n${urls.joinToString(" | ")}"
        terms.setLinks(linkedText, urls) { position ->
            debounceAction {
                // The activity is null-checked because the fragment may already be detached when
                // the debounced tap runs.
                activity?.let {
                    DocumentsActivity.start(
                            it,
                            if (position == 0) DocumentsActivity.TERM_OF_USE
                            else DocumentsActivity.PRIVACY_POLICY
                    )
                }
            }
        }
    }

    private fun checkSubscriptionMethod() {
        // The month plan is checked before the year plan. An owned plan is disabled in the group
        // and passed to every purchase call. When neither is owned, purchase gets only the clicked
        // item.
        when {
            App.purchases().isPro(InApps.PRO_SUB_MONTH) -> {
                subscribeGroup.disableMethod(InApps.PRO_SUB_MONTH)
                subscribeGroup.purchaseClickListener = { purchase(it, InApps.PRO_SUB_MONTH) }
            }
            App.purchases().isPro(InApps.PRO_SUB_YEAR) -> {
                subscribeGroup.disableMethod(InApps.PRO_SUB_YEAR)
                subscribeGroup.purchaseClickListener = { purchase(it, InApps.PRO_SUB_YEAR) }
            }
            else -> subscribeGroup.purchaseClickListener = { purchase(it) }
        }
    }

    /**
     * The player is looked up by id in each lifecycle method, and repeat is on only between
     * onResume and onPause.
     */
    override fun onResume() {
        super.onResume()
        header.findViewById<SurfacePlayerView>(editor.video.motion.fast.slow.R.id.player).let {
            it.onResume()
            it.setRepeat(true)
            it.playReady()
        }
    }

    override fun onPause() {
        header.findViewById<SurfacePlayerView>(editor.video.motion.fast.slow.R.id.player).let {
            it.onPause()
            it.setRepeat(false)
        }
        super.onPause()
    }

    override fun onDestroyView() {
        header.findViewById<SurfacePlayerView>(editor.video.motion.fast.slow.R.id.player).onDestroyView()
        super.onDestroyView()
    }

    /**
     * Finishes the host activity first, then logs. Logging happens only when the arguments hold a
     * bundle naming a known source.
     */
    override fun onPurchased(sku: String) {
        activity?.finish()
        arguments?.getBundle(
                Tracker.KEY
        )?.let { data ->
            Tracker.ProSource.get(data)?.let { source ->
                Tracker.buyProFrom(source)
                if (sku.startsWith("pack")) {
                    Tracker.buyProFromPack(sku)
                }
                val filter = Filter.getFilter(data)
                val pack = data.getString(Tracker.KEY_PACK)
                // -1 means no predicted pack id was passed; only EFFECTS purchases log a store
                // pack purchase, and only when an id is present.
                val packPredictId = data.getInt(
                        Tracker.KEY_PACK_PREDICT_ID,
                        -1
                )
                when (source) {
                    Tracker.ProSource.EFFECTS -> {
                        filter?.let { Tracker.buyProFromFilter(it) }
                        pack?.let { Tracker.buyProFromMultiscreen(it) }
                        if (packPredictId != -1) Tracker.storePackPurchase(packPredictId)
                    }
                    Tracker.ProSource.MAIN_PACKS -> {
                        pack?.let { Tracker.buyProFromMain(it) }
                    }
                    else -> Unit
                }
                // Any sku other than the month and year subscriptions, "pack" skus included, is
                // logged as FOREVER.
                val subscriptionType = when (sku) {
                    InApps.PRO_SUB_MONTH.sku -> Tracker.SubscriptionType.MONTH
                    InApps.PRO_SUB_YEAR.sku -> Tracker.SubscriptionType.YEAR
                    else -> Tracker.SubscriptionType.FOREVER
                }
                Tracker.buyProType(subscriptionType)
            }
        }
    }

    /**
     * Cancel and error leave the screen open with nothing logged.
     */
    override fun onCanceled() {}

    override fun onError() {}

    /**
     * Prices come from billing once, at view creation; the year plan supplies both a price and an
     * amount.
     */
    private fun initTextFields() {
        val billing = App.purchases()
        subscribeGroup.setPrices(
                billing.getPrice(InApps.PRO_SUB_MONTH),
                billing.getPrice(InApps.PRO_SUB_YEAR),
                billing.getAmount(InApps.PRO_SUB_YEAR),
                billing.getPrice(InApps.PRO)
        )
    }

    companion object {
        /**
         * The caller's bundle, possibly null, is nested under Tracker.KEY, which is where
         * onViewCreated and onPurchased read it back.
         */
        fun newInstance(bundle: Bundle?): Fragment {
            return SubscriptionFragment().apply {
                arguments = Bundle().apply {
                    putBundle(Tracker.KEY, bundle)
                }
            }
        }
    }
}
