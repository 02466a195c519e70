/*
 * Shows a yearly-subscription sale screen with document links, a purchase button and a bottom
 * sheet. onViewCreated first reads tracker data from the arguments and records which pro source
 * opened the screen. It then wires the views and calls onPricesLoaded directly, which fills in the
 * yearly price from App.purchases() and then runs pendingAction, if one is set. A completed
 * purchase arrives through onPurchased, which inflates the bottom sheet's content and reports a
 * yearly purchase. setPendingAction replaces the default action, and null means nothing runs after
 * the price is shown.
 */
package com.lordevio.ui.subscription

import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.lordevio.core.extensions.loadImage
import com.lordevio.ui.App
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.base.annotations.Layout
import com.lordevio.ui.base.billing.InApps
import com.lordevio.ui.common.widget.bottom.LazyBottomSheetView
import com.lordevio.ui.main.MainBaseFragment
import com.lordevio.ui.policy.DocumentsActivity
import com.lordevio.ui.subscription.widget.DocumentsLinksView
import stop.motion.app.R

@Layout(R.layout.fragment_subscription_sale)
class SubscriptionSaleFragment : MainBaseFragment() {

    /**
     * Runs once the prices are shown; the default one only clears itself.
     */
    private var pendingAction: Runnable? = Runnable {
        // Clearing the field inside its own body makes the default action run at most once.
        pendingAction = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without tracker data or a recognised source, everything below is skipped: no
        // listeners, image or prices are set.
        val trackerData = arguments?.getBundle(Tracker.KEY) ?: return
        // A missing or unrecognised source also stops setup here, after the tracker bundle itself
        // was found.
        val proSource = Tracker.ProSource.get(trackerData)
        proSource ?: return
        Tracker.openProFrom(proSource)

        view.findViewById<DocumentsLinksView>(R.id.documentsLinks).onDocumentsListener = { document ->
            activity?.let {
                // Documents open only while the fragment is attached to an activity, and each
                // launch goes through debounceAction.
                debounceAction {
                    DocumentsActivity.launch(it, document)
                }
            }
        }

        view.findViewById<ImageView>(R.id.image).loadImage(2131231264)

        view.findViewById<AppCompatTextView>(R.id.purchaseButton)
            .setOnClickListener { purchaseYear() }

        // The preparing callback wires the dim view and the close button. Tapping close installs a
        // close listener and shows the sheet, so the activity finishes only when that sheet is
        // later closed.
        view.findViewById<LazyBottomSheetView>(R.id.bottomSheet).setPreparingCallback {
            requireView().findViewById<LazyBottomSheetView>(R.id.bottomSheet).setDimView(
                requireView().findViewById(R.id.dim)
            )
            requireView().findViewById<TextView>(R.id.closeButton).setOnClickListener {
                requireView().findViewById<LazyBottomSheetView>(R.id.bottomSheet)
                    .setCloseListener {
                        activity?.finish()
                    }
                requireView().findViewById<LazyBottomSheetView>(R.id.bottomSheet).show()
            }
        }
        // The price is read right away rather than awaited, so pendingAction runs during view
        // creation.
        onPricesLoaded()
    }

    private fun purchaseYear() {
        purchase(InApps.PRO_SUB_YEAR)
    }

    private fun onPricesLoaded() {
        showYearPrice(App.purchases().getPrice(InApps.PRO_SUB_YEAR))

        pendingAction?.run()
    }

    private fun showYearPrice(price: String) {
        requireView().findViewById<AppCompatTextView>(R.id.currentYearPrice).text =
            getString(R.string.splash_current_year_price, price)
    }

    private fun showStrikePrice(price: String) {
        val strikeThrough = requireView().findViewById<AppCompatTextView>(R.id.strikePrice)
        // OR-ing keeps the flags already set on the text and adds strikethrough.
        strikeThrough.paintFlags = strikeThrough.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        strikeThrough.text = price
    }

    override fun onPurchased(sku: String) {
        // Inflating the sheet's content after a purchase is what fills the sheet that the
        // preparing callback set up.
        requireView().findViewById<LazyBottomSheetView>(R.id.bottomSheet).inflateContent()
        Tracker.buyProType(Tracker.SubscriptionType.YEAR)
    }

    fun setPendingAction(action: Runnable?) {
        pendingAction = action
    }

    companion object Factory {
        /**
         * trackerData is stored under Tracker.KEY. If it is null, getBundle returns null and
         * onViewCreated returns before any setup.
         */
        fun newInstance(trackerData: Bundle?): Fragment =
            SubscriptionSaleFragment().apply {
                arguments = Bundle().apply { putBundle(Tracker.KEY, trackerData) }
            }
    }
}
