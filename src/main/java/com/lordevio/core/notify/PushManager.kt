package com.lordevio.core.notify

import com.lordevio.ui.base.data.preferences.NotifyPreferences
import javax.inject.Inject
import javax.inject.Singleton

/** Keeps the user's editing state that reminders are based on. */
@Singleton
class PushManager @Inject constructor(private val preferences: NotifyPreferences) {

    /** An editing flow was started and is not finished yet. */
    fun initStart() {
        preferences.setLong(NotifyPreferences.KEY_LAST_START, System.currentTimeMillis())
    }

    /** The started editing flow was finished. */
    fun cleanStart() {
        preferences.remove(NotifyPreferences.KEY_LAST_START)
    }

    fun initPro(isPro: Boolean) = preferences.setBoolean(NotifyPreferences.KEY_PRO, isPro)
}
