package com.lordevio.ui.base.data

import com.lordevio.core.firebase.RemoteConfig
import com.lordevio.core.utils.Dev
import com.lordevio.ui.base.data.preferences.PredictPreferences
import javax.inject.Inject
import javax.inject.Singleton

/** The order type of the store feed, taken from the remote "feed_order" variant. */
@Singleton
class PredictRepository @Inject constructor(
        private val remoteConfig: RemoteConfig,
        val predictPreferences: PredictPreferences) {

    fun type(): String = predictPreferences.getOrderType()

    /** Forgets the order type of the last session. */
    fun resetOrder() = predictPreferences.reset()

    /** Uses today's saved variant, or fetches it when none was saved today. */
    fun loadOrderIfNeeded() {
        if (remoteConfig.isFreshPredict()) {
            predictPreferences.setOrderType(remoteConfig.getPredictVariant())
        } else {
            remoteConfig.fetchType().subscribe({ predictPreferences.setOrderType(it) }, { Dev.log(it) })
        }
    }
}
