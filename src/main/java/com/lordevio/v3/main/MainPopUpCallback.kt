/*
 * Deferred pop-up that opens the subscription screen through the fragment's router, tagged with
 * the main pop-up source.
 */
package com.lordevio.v3.main

import com.lordevio.ui.base.analytics.Tracker

class MainPopUpCallback(private val fragment: MainFragment) : () -> Unit {
    override fun invoke() = showMainPopUp()

    fun showMainPopUp() {
        fragment.router?.openSubscription(Tracker.ProSource.MAIN_POPUP.bundle())
    }
}
