/*
 * Connects each settings row to a listener that keeps its fragment. Every handler but CloseClick
 * hands its work to the fragment's debounceAction. The inline blocks first log a Tracker tap, then
 * open a screen, the store page, a mail or a share sheet through the fragment's router or
 * activity. Instagram and social sharing are passed on as action objects instead.
 */
package com.lordevio.ui.settings

import android.view.View
import com.lordevio.core.extensions.sendMail
import com.lordevio.core.utils.Share
import com.lordevio.ui.base.analytics.Tracker

/** Click handlers of the settings rows; each runs once per burst of taps. */
class InstagramClick(val fragment: SettingsFragment) : View.OnClickListener {
    /**
     * The action is built around this listener rather than written as an inline block.
     */
    override fun onClick(v: View?) = fragment.debounceAction(InstagramShareAction(this))
}

class SocialClick(val fragment: SettingsFragment) : View.OnClickListener {
    override fun onClick(v: View?) = fragment.debounceAction(SocialShareAction(this))
}

/** "Change plan": the subscription screen. */
class ProClick(val fragment: SettingsFragment) : View.OnClickListener {
    override fun onClick(v: View?) = fragment.debounceAction {
        Tracker.settingsTap(Tracker.Settings.CONTROL_PRO)
        // With no router nothing opens, though the tap has already been tracked.
        fragment.router?.openSubscription(Tracker.ProSource.SETTINGS.bundle())
    }
}

/** The store's subscription management page. */
class SubscriptionClick(val fragment: SettingsFragment) : View.OnClickListener {
    override fun onClick(v: View?) = fragment.debounceAction {
        Tracker.settingsTap(Tracker.Settings.CONTROL_SUB)
        // Share's extensions are members of Share, so with(Share) puts them in scope. When the
        // fragment is detached there is no activity, and nothing opens.
        fragment.activity?.let { with(Share) { it.openSubControl() } }
    }
}

class PrivacyClick(val fragment: SettingsFragment) : View.OnClickListener {
    override fun onClick(v: View?) = fragment.debounceAction {
        Tracker.settingsTap(Tracker.Settings.PRIVACY)
        fragment.activity?.let { DocumentsActivity.start(it, DocumentsActivity.PRIVACY_POLICY) }
    }
}

class CloseClick(val fragment: SettingsFragment) : View.OnClickListener {
    /**
     * Neither debounced nor tracked: each tap finishes the host activity at once.
     */
    override fun onClick(v: View?) {
        fragment.activity?.finish()
    }
}

class MailClick(val fragment: SettingsFragment) : View.OnClickListener {
    override fun onClick(v: View?) = fragment.debounceAction {
        Tracker.settingsTap(Tracker.Settings.CONTACT_US)
        fragment.activity?.sendMail()
    }
}

class ShareClick(val fragment: SettingsFragment) : View.OnClickListener {
    override fun onClick(v: View?) = fragment.debounceAction {
        Tracker.settingsTap(Tracker.Settings.SHARE)
        fragment.activity?.let { with(Share) { it.openShareApp() } }
    }
}
