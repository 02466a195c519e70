package com.lordevio.ui.main

import android.os.Bundle
import com.lordevio.core.utils.Flavor
import com.lordevio.ui.base.BaseActivity
import com.lordevio.ui.router.Action
import com.lordevio.ui.router.MainRouter
import com.lordevio.ui.router.Project
import com.lordevio.ui.router.RouterController
import com.lordevio.ui.stopmo.StopMotionFragment
import com.lordevio.ui.subscription.SubscriptionActivity
import stop.motion.app.R

/** The launcher: hosts the editing flow, which starts at the main screen. */
class MainActivity : BaseActivity(), MainRouter {

    val router: RouterController = RouterController.getInstance(this, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_frame)
        // After recreation the fragment manager restores the shown screens.
        if (savedInstanceState == null) {
            // The stop motion app starts right at the camera.
            replace(if (Flavor.isStop()) StopMotionFragment().with(Project(type = Action.StopMotion)) else MainFragment())
        }
    }

    override fun onBackPressed() {
        if (!router.onBackPressed()) super.onBackPressed()
    }

    override fun openSubscription(bundle: Bundle) {
        SubscriptionActivity.open(this, bundle)
    }

    fun hideToolbarBack() {
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
    }
}
