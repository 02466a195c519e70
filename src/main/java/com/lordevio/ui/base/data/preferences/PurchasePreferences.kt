/*
 * Stores per-SKU purchase flags, display prices and micro amounts through BasePreferences. Prices
 * and amounts sit under their own key prefixes, so they do not collide with the purchase flag of
 * the same SKU.
 */
package com.lordevio.ui.base.data.preferences

import android.content.SharedPreferences

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PurchasePreferences @Inject constructor(preferences: SharedPreferences) : BasePreferences(preferences) {
    override val prefix: String = "purchase_"

    companion object {
        private const val PRICES_PREFIX = "prices_"
        private const val AMOUNTS_PREFIX = "amounts_"
    }

    /**
     * No default is passed here, so the BasePreferences default decides the answer for unknown
     * SKUs.
     */
    fun isPurchased(key: String): Boolean = getBoolean(key)

    fun purchased(key: String, isPurchased: Boolean = true) = setBoolean(key, isPurchased)

    fun savePrice(key: String, value: String) = setString(PRICES_PREFIX + key, value)

    fun getPrice(key: String) = getString(PRICES_PREFIX + key, "")

    fun saveAmount(key: String, value: Long) = setLong(AMOUNTS_PREFIX + key, value)

    fun getAmount(key: String) = getLong(AMOUNTS_PREFIX + key, 0)
}
