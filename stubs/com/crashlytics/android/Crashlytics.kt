// Stand-in for Crashlytics (not available to this build): messages and exceptions go to the log.
package com.crashlytics.android

import android.util.Log
import io.fabric.sdk.android.Kit

class Crashlytics : Kit() {

    companion object {
        private const val TAG = "Crashlytics"

        @JvmStatic
        fun log(message: String?) {
            Log.d(TAG, message ?: "null")
        }

        @JvmStatic
        fun logException(throwable: Throwable?) {
            Log.e(TAG, throwable?.message ?: "exception", throwable)
        }
    }
}
