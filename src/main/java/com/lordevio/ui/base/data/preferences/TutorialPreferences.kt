package com.lordevio.ui.base.data.preferences

import android.content.SharedPreferences
import javax.inject.Inject
import javax.inject.Singleton

/**
 * One-time hints and popups by key: a hint shows until [end] is called for it; a counted hint
 * also stops once it has been opened more than the given number of times.
 */
@Singleton
class TutorialPreferences @Inject constructor(preferences: SharedPreferences) : BasePreferences(preferences) {
    override val prefix: String = "tutorial_"

    companion object {
        private const val COUNT_SUFFIX = "_count"
    }

    fun isShow(key: String): Boolean = !getBoolean(key)

    fun end(key: String) = setBoolean(key, true)

    fun openCounted(key: String) = setInt(key + COUNT_SUFFIX, getInt(key + COUNT_SUFFIX, 0) + 1)

    fun endCounted(key: String) = end(key)

    fun isShowCounted(key: String, times: Int): Boolean = isShow(key) && getInt(key + COUNT_SUFFIX, 0) <= times
}
