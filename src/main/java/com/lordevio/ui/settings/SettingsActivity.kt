/*
 * Hosts the settings screen. On first creation it adds a SettingsFragment; after recreation the
 * restored fragment is kept, so no second one is added. Acting as MainRouter, it answers
 * openSubscription by launching SubscriptionActivity with the given bundle.
 */
package com.lordevio.ui.settings

import android.os.Bundle
import android.content.Intent

import com.lordevio.ui.base.BaseActivity
import com.lordevio.ui.router.MainRouter
import com.lordevio.ui.router.RouterController
import com.lordevio.ui.subscription.SubscriptionActivity

import stop.motion.app.R

class SettingsActivity : BaseActivity(), MainRouter {

	/**
	 * The controller receives this activity in both arguments.
	 */
	val router: RouterController = RouterController.getInstance(this, this)

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.v2_activity_settings)
		if (savedInstanceState == null) replace(SettingsFragment())
	}

	override fun openSubscription(bundle: Bundle) {
		SubscriptionActivity.open(this, bundle)
	}

	companion object {
		fun open(activity: BaseActivity) {
			activity.startActivity(Intent(activity, SettingsActivity::class.java))
		}
	}
}
