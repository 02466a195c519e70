/*
 * Caches config values under the firebase_ prefix, each with a day stamp, and keeps two one-way
 * flags.
 */
package com.lordevio.ui.base.data.preferences

import android.content.SharedPreferences
import javax.inject.Inject
import javax.inject.Singleton

/** Remote Config values saved after a fetch, each with the day it was saved. */
@Singleton
class FirebasePreferences @Inject constructor(preferences: SharedPreferences) : BasePreferences(preferences) {
    override val prefix: String = "firebase_"

    companion object {
        private const val DATE_SUFFIX = "_date"
        private const val TRACK_FAILED_ONCE = "track_failed_once"
        private const val TRACK_SUCCESS_ONCE = "track_success_once"
    }

    /**
     * Compares the day saved with the value against today's yyyy-MM-dd; a key never set has an
     * empty day and reads false.
     */
    fun isTodaySaved(key: String): Boolean = getString(key + DATE_SUFFIX, "") == today()

    fun setConfig(key: String, value: String) {
        setString(key, value)
        // The day goes under the key plus _date, so the key feed_order stores its day as
        // feed_order_date.
        setString(key + DATE_SUFFIX, today())
    }

    fun getConfig(key: String, def: String): String = getString(key, def)

    fun isTrackFailedOnce(): Boolean = getBoolean(TRACK_FAILED_ONCE)

    fun saveTrackFailedOnce() = setBoolean(TRACK_FAILED_ONCE, true)

    fun isTrackSuccessOnce(): Boolean = getBoolean(TRACK_SUCCESS_ONCE)

    fun saveTrackSuccessOnce() = setBoolean(TRACK_SUCCESS_ONCE, true)
}
