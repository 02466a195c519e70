/*
 * Handles the chooser broadcast from ReferralFragment: it records through App that an invite was
 * sent and reports it to Tracker, and ignores the intent's contents.
 */
package com.lordevio.ui.refferal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.lordevio.ui.App
import com.lordevio.ui.base.analytics.Tracker

class ReferralReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        Log.d("REF BR", "onReceive")
        App.referrals().markInviteSent()
        Tracker.trackInvite()
    }

}
