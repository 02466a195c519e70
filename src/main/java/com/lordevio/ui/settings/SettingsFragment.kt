/*
 * Builds the settings screen once its view exists. Each row gets a click object constructed with
 * this fragment. The pro and subscription controls and the upsell banner are shown or hidden
 * according to the current purchase state. Debug builds add a button that resets the stored
 * preference groups.
 */
package com.lordevio.ui.settings

import android.os.Bundle
import android.view.View

import com.lordevio.core.extensions.gone
import com.lordevio.core.extensions.show
import com.lordevio.core.extensions.toast
import com.lordevio.core.utils.Flavor
import com.lordevio.ui.App
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.base.annotations.Layout
import com.lordevio.ui.base.billing.InApps
import com.lordevio.ui.main.MainBaseFragment

import kotlinx.android.synthetic.main.v2_fragment_settings.*

import stop.motion.app.R

@Layout(R.layout.v2_fragment_settings)
class SettingsFragment : MainBaseFragment() {

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		initViews()
		initBanner()
	}

	private fun initViews() {
		instagram.setOnClickListener(InstagramClick(this))
		social.setOnClickListener(SocialClick(this))
		// Both controls appear only when the user has some pro access but not the InApps.PRO
		// purchase itself. For example, isPro() true and isPro(PRO) false shows them, while owning
		// PRO or having no pro access hides them.
		if (App.purchases().isPro() && !App.purchases().isPro(InApps.PRO)) {
			controlPro.show()
			controlSub.show()
			controlPro.setOnClickListener(ProClick(this))
			controlSub.setOnClickListener(SubscriptionClick(this))
		} else {
			controlPro.gone()
			controlSub.gone()
		}
		privacy.setOnClickListener(PrivacyClick(this))
		close.setOnClickListener(CloseClick(this))
		mail.setOnClickListener(MailClick(this))
		share.setOnClickListener(ShareClick(this))

		// Debug-only reset of the preference stores listed, including the predict repository's,
		// confirmed with a toast.
		if (Flavor.isDebug) {
			debugReset.show()
			debugReset.setOnClickListener {
				App.preferences().reset()
				App.configPreferences().reset()
				App.ratePreferences().reset()
				App.uiPreferences().reset()
				App.configPreferences().reset()
				App.predictRepository().predictPreferences.reset()
				toast("Reset settings")
			}
		}
	}

	private fun initBanner() {
		// The upsell banner shows only to non-pro users on the lordevio flavor.
		if (!App.purchases().isPro() && Flavor.isLordevio()) {
			banner?.show()
			banner?.setOnClickListener {
				// The bundle is tagged with the SETTINGS source before routing. If router is null,
				// the tap does nothing.
				val bundle = Bundle()
				Tracker.ProSource.SETTINGS.set(bundle)
				router?.openSubscription(bundle)
			}
		} else banner?.gone()
	}
}
