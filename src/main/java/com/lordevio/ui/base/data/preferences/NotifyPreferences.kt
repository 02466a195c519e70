/*
 * Keeps push-notification state in SharedPreferences: a first-run flag, per-effect used flags and
 * topic strings, an on/off notify switch and a stored time. saveNotify, isNotify, setTime and
 * getTime call getPreferences() directly with the raw constant keys. The other methods go through
 * the BasePreferences getters and setters instead.
 */
package com.lordevio.ui.base.data.preferences

import android.content.SharedPreferences

import com.lordevio.ui.router.Action

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class NotifyPreferences @Inject constructor(preferences: SharedPreferences) : BasePreferences(preferences) {
    override val prefix: String = "push_"

    /**
     * Pairs each effect Action with the key string for its used flag and the key string for its
     * topic.
     */
    enum class EffectPrefs(val keyUsed: String,
                           val keyTopic: String,
                           val effect: Action) {
        FAST("effect_fast_used", "topic_fast_topic", Action.Fast),
        SLOW("effect_slow_used", "topic_slow_topic", Action.Slow),
        STOP("effect_stop_used", "topic_stop_topic", Action.StopMotion),
        REVERSE("effect_reverse_used", "topic_reverse_topic", Action.Reverse)
    }

    companion object {
        const val TOPIC_PREFIX = "topic_"
        const val NOTIFY_PREFIX = "notfy_"
        const val NOTIFY_SET = "topic_set"
        const val NOTIFY_TIME = "topic_time"
        const val KEY_LAST_START = "topic_last_start"
        const val KEY_LAST_VISIT = "topic_last_visit"
        const val KEY_PUSH_FIRST = "topic_push_first"
        const val KEY_PRO = "topic_pro"
    }

    // info
    fun isFirst(): Boolean = getBoolean(KEY_PUSH_FIRST, true)

    /**
     * isFirst defaults to true, so it stays true until this stores false.
     */
    fun setFirst() = setBoolean(KEY_PUSH_FIRST, false)

    // effects
    fun isUsed(key: String) = getBoolean(key, false)

    fun setUsed(key: String) = setBoolean(key, true)

    /**
     * A topic that was never set reads back as an empty string.
     */
    fun getTopic(key: String): String = getString(key, "")

    fun setTopic(key: String, value: String) = setString(key, value)

    // notify
    fun saveNotify(notify: Boolean) = getPreferences().edit().putBoolean(NOTIFY_SET, notify).apply()

    /**
     * Notifications count as on until saveNotify(false) has been stored.
     */
    fun isNotify() = getPreferences().getBoolean(NOTIFY_SET, true)

    // time
    fun setTime(timeMs: Long) = getPreferences().edit().putLong(NOTIFY_TIME, timeMs).apply()

    /**
     * Returns 0 when no time has been saved.
     */
    fun getTime(): Long = getPreferences().getLong(NOTIFY_TIME, 0L)
}
