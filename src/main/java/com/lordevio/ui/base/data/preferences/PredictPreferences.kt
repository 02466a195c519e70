/*
 * Stores the feed order type as a string under the predict_ prefix.
 */
package com.lordevio.ui.base.data.preferences

import android.content.SharedPreferences
import javax.inject.Inject
import javax.inject.Singleton

/** The store feed's order type ("default" or a remote variant). */
@Singleton
class PredictPreferences @Inject constructor(preferences: SharedPreferences) : BasePreferences(preferences) {
    override val prefix: String = "predict_"

    companion object {
        private const val ORDER_TYPE = "order_type"
        const val DEFAULT = "default"
    }

    fun setOrderType(type: String) = setString(ORDER_TYPE, type)

    /**
     * Falls back to DEFAULT when no type is stored, including after reset.
     */
    fun getOrderType(): String = getString(ORDER_TYPE, DEFAULT)
}
