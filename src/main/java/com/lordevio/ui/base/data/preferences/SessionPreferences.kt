package com.lordevio.ui.base.data.preferences

import android.content.SharedPreferences
import javax.inject.Inject
import javax.inject.Singleton

/** Limits how often something is offered: once a day, or once per run of the app. */
@Singleton
class SessionPreferences @Inject constructor(preferences: SharedPreferences) : BasePreferences(preferences) {
    override val prefix: String = "session_"

    private val ranThisSession = mutableSetOf<String>()

    /**
     * True at most once a day ([dateKey] keeps the day it was last true). When true, it also
     * takes this run's turn of [sessionKey], so runOnSession(sessionKey) does not follow it.
     */
    fun shouldShowSubscription(dateKey: String, sessionKey: String): Boolean {
        val today = today()
        if (getString(dateKey, "") == today) return false
        setString(dateKey, today)
        ranThisSession.add(sessionKey)
        return true
    }

    /** Runs [action] the first time it is asked for [key] in this run of the app. */
    fun runOnSession(key: String, action: () -> Unit) {
        if (ranThisSession.add(key)) action()
    }
}
