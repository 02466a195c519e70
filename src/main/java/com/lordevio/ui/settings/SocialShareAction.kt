/*
 * Handles a tap on the social entry. When Share.canShowVK is true for the fragment's context, it
 * tracks the tap and opens the VK account; otherwise it tracks the tap and opens Facebook. In both
 * branches the link opens only while the fragment has an activity.
 */
package com.lordevio.ui.settings

import com.lordevio.core.utils.Share
import com.lordevio.ui.base.analytics.Tracker

import stop.motion.app.R

internal class SocialShareAction(private val listener: SocialClick) : () -> Unit {
	override fun invoke() {
		val fragment = listener.fragment
		if (Share.canShowVK(fragment.context!!)) {
			Tracker.settingsTap(Tracker.Settings.VK)
			fragment.activity?.let { activity ->
				val url = fragment.getString(R.string.social_account_vk)
				with(Share) { activity.openVk(url) }
			}
		} else {
			Tracker.settingsTap(Tracker.Settings.FACEBOOK)
			fragment.activity?.let { activity ->
				val url = fragment.getString(R.string.social_account_facebook)
				with(Share) { activity.openFacebook(url) }
			}
		}
	}
}
