// Stand-in for Play Billing's SkuDetails (the billing service is not available to this build).
package com.android.billingclient.api

class SkuDetails(val sku: String, val price: String, val priceAmountMicros: Long)
