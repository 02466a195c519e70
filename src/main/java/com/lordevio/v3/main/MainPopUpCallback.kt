package com.lordevio.v3.main

import s3.SurveyType

/**
 * Deferred through runOnSession; opens the subscription screen with the MainPopUp source.
 */
class MainPopUpCallback(private val fragment: MainFragment) : () -> Unit {
    override fun invoke() = showMainPopUp()

    fun showMainPopUp() {
        fragment.router()?.openSubscription(SurveyType.MainPopUp.source)
    }
}
