/*
 * Keeps the latest processing result under the command_ prefix; each save overwrites all the keys,
 * and state rebuilds a State from them.
 */
package com.lordevio.ui.base.data.preferences

import android.content.SharedPreferences
import com.lordevio.core.ffmpeg.entity.State
import javax.inject.Inject
import javax.inject.Singleton

/** The result of the last processing command, kept so a screen that comes back can read it. */
@Singleton
class CommandPreferences @Inject constructor(preferences: SharedPreferences) : BasePreferences(preferences) {
    override val prefix: String = "command_"

    companion object {
        private const val ID = "id"
        private const val SUCCESS = "success"
        private const val OUTPUT = "output"
        private const val ERROR = "error"
        /**
         * getLong returns this when no id key exists, and state treats it as nothing saved.
         */
        private const val NO_ID = -1L
    }

    fun saveSuccess(id: Long, output: String?) = save(id, true, output, 0)

    fun saveError(id: Long, errorMessage: Int) = save(id, false, null, errorMessage)

    private fun save(id: Long, success: Boolean, output: String?, errorMessage: Int) {
        // One edit writes all four keys together, so id, flag, output and error always come from
        // the same save.
        getPreferences().edit()
                .putLong(prefix + ID, id)
                .putBoolean(prefix + SUCCESS, success)
                .putString(prefix + OUTPUT, output)
                .putInt(prefix + ERROR, errorMessage)
                .apply()
    }

    /** The saved result, or null when none is saved. */
    fun state(): State? {
        val id = getLong(ID, NO_ID)
        if (id == NO_ID) return null
        // Saving a null output removes its key, so reading it with a null default gives null back.
        return State(id, getBoolean(SUCCESS), getPreferences().getString(prefix + OUTPUT, null), getInt(ERROR, 0))
    }
}
