package com.lordevio.ui.router

import android.os.Bundle

/**
 * Implemented by the activity that hosts the router; it opens the screens that live outside the
 * fragment flow.
 */
interface MainRouter {
    fun openSubscription(bundle: Bundle)
}
