// Stand-in for Play Billing's Purchase (the billing service is not available to this build).
package com.android.billingclient.api

class Purchase(val sku: String, val purchaseState: Int) {

    object PurchaseState {
        const val UNSPECIFIED_STATE = 0
        const val PURCHASED = 1
        const val PENDING = 2
    }
}
