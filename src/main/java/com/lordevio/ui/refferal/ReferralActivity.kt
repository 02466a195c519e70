/*
 * Hosts ReferralFragment in a plain frame layout and reports the screen opening to Tracker before
 * the layout is inflated. The up arrow acts as back.
 */
package com.lordevio.ui.refferal

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import com.lordevio.ui.base.BaseActivity
import com.lordevio.ui.base.analytics.Tracker
import stop.motion.app.R

class ReferralActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Tracker.open(this)
        setContentView(R.layout.activity_frame)
        replace(ReferralFragment.newInstance())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        if (itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {

        /**
         * Starts the screen with no extras.
         */
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, ReferralActivity::class.java))
        }
    }
}
