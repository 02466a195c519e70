/*
 * Forwards log messages and exceptions to Crashlytics through several overloads. Each overload
 * wraps the Crashlytics call in a try/catch and prints the stack trace of any failure instead of
 * rethrowing it. error is an alias for the Throwable overload, and the file-logging queries report
 * that no log file exists.
 */
package com.lordevio.core.utils

import com.crashlytics.android.Crashlytics
import java.io.File

object Dev {
    private const val TAG = "Dev"

    /**
     * Used for any non-String argument; a null message is logged as the text "null".
     */
    fun log(message: Any?) {
        try {
            Crashlytics.log(message.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun log(message: String) {
        try {
            Crashlytics.log(message)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A String caller is used as the tag as is; any other object is tagged by its simple class
     * name, giving text such as "MainActivity, e: message".
     */
    fun log(caller: Any?, message: String) {
        val clazz = when (caller) {
            is String -> caller
            null -> null
            else -> caller.javaClass.simpleName
        }
        val msg = clazz.plus(", e: $message")
        e(msg)
        try {
            Crashlytics.log(msg)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun log(throwable: Throwable) {
        e(throwable.message)
        try {
            Crashlytics.logException(throwable)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun error(throwable: Throwable) = log(throwable)

    /** Logs go to Crashlytics only; no log file is kept. */
    fun isEnabled(): Boolean = false

    fun logFile(): File? = null

    fun e(callback: () -> String) {
    }

    fun e(message: Any?) {
    }

}
