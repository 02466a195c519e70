/*
 * Hosts SubscriptionFragment in a plain frame layout and hands it the tracking bundle that open()
 * stored under Tracker.KEY. It treats the toolbar home button as back.
 */
package com.lordevio.ui.subscription

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import com.lordevio.ui.base.BaseActivity
import com.lordevio.ui.base.analytics.Tracker

import stop.motion.app.R

class SubscriptionActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_frame)
        // With no intent extras, data is null and the fragment gets a null bundle, so it logs no
        // opening source.
        val data = intent?.extras?.getBundle(
                Tracker.KEY
        )
        replace(SubscriptionFragment.newInstance(data))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = if (item.itemId == android.R.id.home) {
        onBackPressed()
        true
    } else super.onOptionsItemSelected(item)

    companion object {
        fun open(activity: BaseActivity, bundle: Bundle) {
            val intent = Intent(activity, SubscriptionActivity::class.java)
            intent.putExtra(
                    Tracker.KEY,
                    bundle
            )
            activity.startActivity(intent)
        }
    }
}
