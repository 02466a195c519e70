/*
 * Loads Firebase Remote Config values and copies five of them into FirebasePreferences. Every
 * getter reads those preferences, so callers see the last saved values rather than the live
 * config. init() sets a minimum fetch interval and in-app defaults, then fetches. fetchType()
 * fetches again and emits the stored feed_order variant. Each successful fetch runs saveConfigs,
 * which writes all five keys and then pushes an item on subject. The tracking methods log one-time
 * analytics events and keep their "already logged" flags in preferences.
 */
package com.lordevio.core.firebase

import android.os.Bundle

import com.lordevio.core.firebase.variants.PremiumLanding
import com.lordevio.core.utils.Dev
import com.lordevio.ui.base.billing.InApp
import com.lordevio.ui.base.data.preferences.FirebasePreferences
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class RemoteConfig @Inject constructor(private val analytics: FirebaseAnalytics,
                                       private val preferences: FirebasePreferences) {

    companion object {
        /**
         * 12 × 3600 = 43200 seconds; within this window fetchAndActivate serves cached values
         * instead of asking the server.
         */
        private val FETCH_TIME = TimeUnit.HOURS.toSeconds(12)

        /**
         * The TRACK_ constants are analytics event names; SPECIAL_PACK and PROMO are Remote Config
         * keys that also serve as preference keys.
         */
        private const val TRACK_FAILED = "analytics_gl_failed"
        private const val TRACK_SUCCESS = "analytics_success"
        private const val SPECIAL_PACK = "special_pack_enabled"
        private const val PROMO = "promo_enabled"
    }

    /** Emits each time fetched values have been saved. */
    val subject: PublishSubject<Any> = PublishSubject.create()

    private val remoteConfig = FirebaseRemoteConfig.getInstance()

    fun init() {

        val settings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(FETCH_TIME)
                .build()

        remoteConfig.setConfigSettingsAsync(settings)
        remoteConfig.setDefaultsAsync(getDefault())
        remoteConfig.fetchAndActivate().addOnCompleteListener { if (it.isSuccessful) saveConfigs() }
    }

    /**
     * Each subscription starts a new fetch and always succeeds: on a failed fetch it emits the
     * previously saved feed_order value, or "default" if none was saved.
     */
    fun fetchType(): Single<String> = Single.create { emitter ->
        remoteConfig.fetchAndActivate().addOnCompleteListener {
            if (it.isSuccessful) saveConfigs()
            emitter.onSuccess(getPredictVariant())
        }
    }

    /**
     * Every key here must also be listed in saveConfigs and keep the same fallback in its getter.
     */
    private fun getDefault(): Map<String, String> {
        return mapOf(
                "feed_order" to "default",
                "android_sub_trial_color" to "default",
                PremiumLanding.KEY to PremiumLanding.DEFAULT,
                SPECIAL_PACK to "false",
                PROMO to "false"
        )
    }

    private fun saveConfigs() {
        saveConfigValue("feed_order")
        saveConfigValue("android_sub_trial_color")
        saveConfigValue(PremiumLanding.KEY)
        saveConfigValue(SPECIAL_PACK)
        saveConfigValue(PROMO)
        subject.onNext(Unit)
    }

    fun isFreshPredict() = preferences.isTodaySaved("feed_order")

    private fun saveConfigValue(key: String) {
        preferences.setConfig(key, remoteConfig.getString(key))
        Dev.e("save config $key ${remoteConfig.getString(key)}")
    }

    private fun getConfigValue(key: String, defValue: String) = preferences.getConfig(key, defValue)

    fun getPredictVariant() = getConfigValue("feed_order", "default")
    fun getTrialColorVariant() = getConfigValue("android_sub_trial_color", "default")
    fun getPremiumLandingVariant() = getConfigValue(PremiumLanding.KEY, PremiumLanding.DEFAULT)
    /**
     * toBoolean is true only for "true" in any letter case, so "1" or "yes" read as false.
     */
    fun isSpecialPackEnabled() = getConfigValue(SPECIAL_PACK, "false").toBoolean()
    fun isPromoEnabled() = getConfigValue(PROMO, "false").toBoolean()


    fun trackGlFailed() {
        if (!preferences.isTrackFailedOnce()) {
            analytics.logEvent(TRACK_FAILED, Bundle())
            preferences.saveTrackFailedOnce()
        }
    }

    fun trackSuccess() {
        // Logs only if no failure was ever tracked: once trackGlFailed has run, success is never
        // logged.
        if (!preferences.isTrackFailedOnce() && !preferences.isTrackSuccessOnce()) {
            analytics.logEvent(TRACK_SUCCESS, Bundle())
            preferences.saveTrackSuccessOnce()
        }
    }

    fun getSku(inApp: InApp): String? = null

    fun trackSku(sku: String, bundle: Bundle? = null) {

    }

}
