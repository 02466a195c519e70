/*
 * Stores processing counters under the app_ prefix; both default to zero when unset.
 */
package com.lordevio.ui.base.data.preferences

import android.content.SharedPreferences
import javax.inject.Inject
import javax.inject.Singleton

/** Counts of finished and failed processings (the rate dialog reads them). */
@Singleton
class AppPreferences @Inject constructor(preferences: SharedPreferences) : BasePreferences(preferences) {
    override val prefix: String = "app_"

    companion object {
        private const val COUNT_SUCCESS = "count_success"
        private const val COUNT_FAIL = "count_fail"
    }

    fun countSuccess(): Int = getInt(COUNT_SUCCESS, 0)

    fun countFail(): Int = getInt(COUNT_FAIL, 0)

    /**
     * Reads the stored count and writes it back plus one, so 3 becomes 4.
     */
    fun onProcessingSuccess() = setInt(COUNT_SUCCESS, countSuccess() + 1)
}
