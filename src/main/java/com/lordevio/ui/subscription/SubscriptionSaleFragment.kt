package com.lordevio.ui.subscription

import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.lordevio.ui.App
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.common.widget.bottom.LazyBottomSheetView
import com.lordevio.ui.main.MainBaseFragment
import com.lordevio.ui.policy.DocumentsActivity
import com.lordevio.ui.subscription.widget.DocumentsLinksView
import e5.TrackerSession
import f5.Screen
import f5.ScreenLayout
import g5.FeatureFlags
import g5.LifecycleTracker
import g5.ProductId
import lf.ViewIds
import q3.SubscriptionFlow
import s3.SurveyType
import stop.motion.app.R
import u3.setImage

@Screen
@ScreenLayout(layout = R.layout.fragment_subscription_sale)
class SubscriptionSaleFragment : MainBaseFragment() {

    /**
     * The default action clears itself after running, so a later onPricesLoaded call does not
     * resume the subscription flow a second time.
     */
    private var pendingAction: Runnable? = Runnable {
        if (FeatureFlags.pendingPurchase.isEnabled) {
            SubscriptionFlow.instance.resume(this)
        }
        pendingAction = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only on a fresh creation, not after a restore from saved state, so the open event is
        // logged once per new screen.
        if (savedInstanceState == null) {
            App.instance.sessionTracker().logOpen()
            if (FeatureFlags.pendingPurchase.isEnabled) {
                pendingAction?.run()
            }
        }

        // Without tracker data or a recognised survey type, everything below is skipped: no
        // listeners, image or prices are set.
        val trackerData = arguments?.getBundle("tracker_data") ?: return
        val campaignId = SurveyType.fromBundle(trackerData)
        campaignId ?: return
        TrackerSession.instance.start(campaignId)

        view.findViewById<DocumentsLinksView>(ViewIds.documentsLinks).setOnDocumentsListener { document ->
            activity?.let {
                runWhenVisible {
                    DocumentsActivity.launcher.launch(it, document)
                }
            }
        }

        view.findViewById<ImageView>(ViewIds.image).setImage(2131231264)

        view.findViewById<AppCompatTextView>(ViewIds.purchaseButton)
            .setOnClickListener { purchaseYear() }

        // The close button and dim view are wired only once the sheet starts preparing; closing
        // the sheet then finishes the activity.
        view.findViewById<LazyBottomSheetView>(ViewIds.bottomSheet).setPreparingCallback {
            requireView().findViewById<LazyBottomSheetView>(ViewIds.bottomSheet).setDimView(
                requireView().findViewById(ViewIds.dim)
            )
            requireView().findViewById<TextView>(ViewIds.closeButton).setOnClickListener {
                requireView().findViewById<LazyBottomSheetView>(ViewIds.bottomSheet)
                    .setCloseListener {
                        activity?.finish()
                    }
                requireView().findViewById<LazyBottomSheetView>(ViewIds.bottomSheet).show()
            }
        }
        // Calling it here fills the price labels and runs any pending action once the view exists.
        onPricesLoaded()
    }

    private fun purchaseYear() {
        val priceFormatter = App.instance.priceFormatter()
        val product = ProductId.YEAR
        startPurchase(
            info = product.purchase(),
            offerTokenInfo = product.purchase().takeIf {
                priceFormatter.hasPurchase(it)
            },
        )
    }

    override fun onPricesLoaded() {
        val priceFormatter = App.instance.priceFormatter()

        val product = ProductId.YEAR
        showYearPrice(priceFormatter.formatPrice(product.purchase()))
        showStrikePrice(priceFormatter.formatStrikePrice(product.purchase(), 70))

        pendingAction?.run()
    }

    override fun onStart() {
        // Tracking starts before super.onStart and stops after super.onStop, so it brackets the
        // base class lifecycle work.
        LifecycleTracker.instance.start(this)
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        LifecycleTracker.instance.stop(this)
    }

    private fun showYearPrice(price: String) {
        requireView().findViewById<AppCompatTextView>(ViewIds.currentYearPrice).text =
            getString(R.string.splash_current_year_price, price)
    }

    private fun showStrikePrice(price: String) {
        val strikeThrough = requireView().findViewById<AppCompatTextView>(ViewIds.strikePrice)
        strikeThrough.paintFlags = strikeThrough.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        strikeThrough.text = price
    }

    override fun onSkuPurchased(sku: String) {
        requireView().findViewById<LazyBottomSheetView>(ViewIds.bottomSheet).inflateContent()
        SubscriptionFlow.instance.complete(this, sku, true)
        Tracker.instance.logPurchase(Tracker.Period.YEAR)
    }

    override fun onPurchaseError(message: String?) {
        super.onPurchaseError(message)
        // The error message is passed on as the sku; a null message skips completion entirely.
        message?.let { sku ->
            SubscriptionFlow.instance.complete(this, sku, false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        SubscriptionFlow.instance.detach(this)
    }

    fun setPendingAction(action: Runnable?) {
        pendingAction = action
    }

    companion object Factory {
        fun newInstance(trackerData: Bundle?): Fragment =
            SubscriptionSaleFragment().apply {
                arguments = Bundle().apply { putBundle("tracker_data", trackerData) }
            }
    }
}
