/*
 * Handles a tap on the Instagram entry. It logs the tap and, while the listener's fragment has an
 * activity, opens the configured Instagram account through Share.
 */
package com.lordevio.ui.settings

import com.lordevio.core.utils.Share
import com.lordevio.ui.base.analytics.Tracker

import stop.motion.app.R

internal class InstagramShareAction(private val listener: InstagramClick) : () -> Unit {
	override fun invoke() {
		Tracker.settingsTap(Tracker.Settings.INSTAGRAM)
		listener.fragment.activity?.let { activity ->
			val url = listener.fragment.getString(R.string.social_account_instagram)
			with(Share) { activity.openInstagram(url) }
		}
	}
}
