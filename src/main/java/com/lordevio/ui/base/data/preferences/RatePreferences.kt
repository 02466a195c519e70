package com.lordevio.ui.base.data.preferences

import android.content.SharedPreferences
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

/** When the rate dialog may show: never after "never" or a rating, and not again soon after "later". */
@Singleton
class RatePreferences @Inject constructor(preferences: SharedPreferences) : BasePreferences(preferences) {
    override val prefix: String = "rate_"

    companion object {
        private const val NEVER = "never"
        private const val NEXT_SHOW = "next_show"
        private const val SHOWED = "showed"
        private val LATER_DELAY = TimeUnit.DAYS.toMillis(3)
    }

    fun isShow(): Boolean = !getBoolean(NEVER) && System.currentTimeMillis() >= getLong(NEXT_SHOW, 0L)

    fun onShowed() = setInt(SHOWED, getInt(SHOWED, 0) + 1)

    fun onLate() = setLong(NEXT_SHOW, System.currentTimeMillis() + LATER_DELAY)

    fun makeNeverShow() = setBoolean(NEVER, true)
}
