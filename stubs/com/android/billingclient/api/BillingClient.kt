// Stand-in for Play Billing's client (the billing service is not available to this build): the
// connection always reports BILLING_UNAVAILABLE, so nothing can be bought, nothing is owned and no
// price is known.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context

class BillingResult(val responseCode: Int, val debugMessage: String = "")

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(result: BillingResult)
    fun onBillingServiceDisconnected()
}

class BillingFlowParams private constructor(val sku: String, val oldSku: String?) {

    class Builder {
        private var sku = ""
        private var oldSku: String? = null

        fun setSku(sku: String) = apply { this.sku = sku }

        fun setOldSku(oldSku: String?) = apply { this.oldSku = oldSku }

        fun build() = BillingFlowParams(sku, oldSku)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

fun interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(result: BillingResult, details: List<SkuDetails>?)
}

class SkuDetailsParams private constructor(val skus: List<String>, val type: String) {

    class Builder {
        private var skus = emptyList<String>()
        private var type = BillingClient.SkuType.INAPP

        fun setSkusList(skus: List<String>) = apply { this.skus = skus }

        fun setType(type: String) = apply { this.type = type }

        fun build() = SkuDetailsParams(skus, type)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val BILLING_UNAVAILABLE = 3
        const val ERROR = 6
    }

    object SkuType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    val isReady: Boolean
        get() = false

    /**
     * Calls back at once, on the caller's thread, with BILLING_UNAVAILABLE, while the real client
     * connects to the Play service and answers later.
     */
    fun startConnection(stateListener: BillingClientStateListener) {
        stateListener.onBillingSetupFinished(unavailable())
    }

    fun endConnection() {}

    /**
     * Opens no purchase screen: unlike the real client, it hands BILLING_UNAVAILABLE and null
     * purchases to the purchases listener before it returns.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val result = unavailable()
        listener.onPurchasesUpdated(result, null)
        return result
    }

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        listener.onSkuDetailsResponse(unavailable(), null)
    }

    private fun unavailable() = BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Billing is not available")

    class Builder(private val context: Context) {
        private var listener: PurchasesUpdatedListener? = null

        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }

        fun enablePendingPurchases() = this

        fun build() = BillingClient(checkNotNull(listener) { "A PurchasesUpdatedListener is needed" })
    }

    companion object {
        @JvmStatic
        fun newBuilder(context: Context) = Builder(context)
    }
}
