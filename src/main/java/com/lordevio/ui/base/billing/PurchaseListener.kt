/*
 * Purchase outcomes: each bought sku, a cancel, or any error.
 */
package com.lordevio.ui.base.billing

interface PurchaseListener {
    fun onPurchased(sku: String)
    fun onCanceled()
    fun onError()
}
