// Stand-in for the MyTracker analytics SDK (not available to this build): events go to the log.
package com.my.tracker

import android.app.Application
import android.util.Log

object MyTracker {
    private const val TAG = "MyTracker"

    @JvmStatic
    fun initTracker(sdkKey: String, application: Application) {
        Log.d(TAG, "init")
    }

    @JvmStatic
    fun trackEvent(name: String) {
        Log.d(TAG, name)
    }

    @JvmStatic
    fun trackEvent(name: String, params: Map<String, String>?) {
        Log.d(TAG, "$name $params")
    }
}
