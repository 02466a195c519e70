package com.lordevio.ui.base.data.preferences

import android.content.SharedPreferences
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One group of settings inside the app's shared preferences; every key is stored under [prefix],
 * so groups sharing the file never collide and [reset] clears only its own group.
 */
abstract class BasePreferences(private val preferences: SharedPreferences) {

    abstract val prefix: String

    fun getPreferences(): SharedPreferences = preferences

    fun getBoolean(key: String, def: Boolean = false): Boolean = preferences.getBoolean(prefix + key, def)

    fun setBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(prefix + key, value).apply()

    fun getString(key: String, def: String): String = preferences.getString(prefix + key, def) ?: def

    fun setString(key: String, value: String) = preferences.edit().putString(prefix + key, value).apply()

    fun getLong(key: String, def: Long): Long = preferences.getLong(prefix + key, def)

    fun setLong(key: String, value: Long) = preferences.edit().putLong(prefix + key, value).apply()

    fun getInt(key: String, def: Int): Int = preferences.getInt(prefix + key, def)

    fun setInt(key: String, value: Int) = preferences.edit().putInt(prefix + key, value).apply()

    fun remove(key: String) = preferences.edit().remove(prefix + key).apply()

    /** Today's date, for keys that hold once a day. */
    protected fun today(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    /** Removes every key of this group. */
    open fun reset() {
        val editor = preferences.edit()
        preferences.all.keys.filter { it.startsWith(prefix) }.forEach { editor.remove(it) }
        editor.apply()
    }
}
