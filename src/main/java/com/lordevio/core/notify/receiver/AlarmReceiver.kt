/*
 * Handles the alarm broadcast: for users without Pro it posts the reminder notification and
 * schedules the next alarm, so the reminder repeats alarm by alarm.
 */
package com.lordevio.core.notify.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.lordevio.core.notify.model.Notification
import com.lordevio.core.notify.model.NotificationID
import com.lordevio.ui.App

class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Pro users get no notification, and because setAlarm is only called here, no further
        // alarm is scheduled for them.
        if (!App.purchases().isPro()) {
            val notification = Notification.getNotification(context.resources)
            App.notifyManager().sendNotification(NotificationID.id, notification.title, notification.text)
            App.notifyManager().setAlarm()
        }
    }
}
