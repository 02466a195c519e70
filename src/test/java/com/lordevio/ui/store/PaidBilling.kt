/*
 * A Robolectric shadow of BillingClient that answers each call at once with an OK result. The
 * connection is set up, every requested product gets a price, and every launched purchase is
 * reported as PURCHASED. Prices and micro amounts come from the length of the product id, so a
 * test can compute the expected text with the same companion functions.
 */
package com.lordevio.ui.store

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers

/**
 * Test code only: the billing stand-in as a store that is reachable, knows a price for every
 * product and is paid for whatever the user buys.
 */
@Implements(BillingClient::class)
class PaidBilling {

    /**
     * The shadowed client itself, needed to reach the purchase listener it was built with.
     */
    @RealObject
    private lateinit var client: BillingClient

    @Implementation
    fun startConnection(listener: BillingClientStateListener) = listener.onBillingSetupFinished(ok())

    @Implementation
    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) =
        listener.onSkuDetailsResponse(ok(), params.skus.map { SkuDetails(it, price(it), micros(it)) })

    @Implementation
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        // The listener is read through reflection from the client's field named "listener". It is
        // called before returning OK, so the purchase has been reported by the time the call
        // returns.
        ReflectionHelpers.getField<PurchasesUpdatedListener>(client, "listener")
            .onPurchasesUpdated(ok(), listOf(Purchase(params.sku, Purchase.PurchaseState.PURCHASED)))
        return ok()
    }

    private fun ok() = BillingResult(BillingClient.BillingResponseCode.OK)

    companion object {
        /** Each product's price, told apart by its name's length. */
        fun price(sku: String) = "${sku.length}.99 €"

        // Matches price: "pack_glitch" has 11 characters, which gives "11.99 €" and 11_990_000
        // micros.
        fun micros(sku: String) = sku.length * 1_000_000L + 990_000L
    }
}
