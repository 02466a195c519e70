package com.lordevio.ui.base.data.preferences

import android.content.SharedPreferences
import javax.inject.Inject
import javax.inject.Singleton

/** Free (gift) packs the user has unlocked, by pack id. */
@Singleton
class GiftPreferences @Inject constructor(preferences: SharedPreferences) : BasePreferences(preferences) {
    override val prefix: String = "gift_"

    fun isUnlocked(id: String): Boolean = getBoolean(id)

    fun unlock(id: String) = setBoolean(id, true)
}
