/*
 * Schedules a one-shot reminder broadcast to AlarmReceiver two days ahead, and posts the reminder
 * notification that opens MainActivity when tapped. setAlarm does nothing unless NotifyPreferences
 * has reminders on, and it stores the planned time there before arming the alarm. Both
 * PendingIntents use fixed request codes and the same flags, so each call replaces the earlier
 * alarm or tap intent instead of adding another.
 */
package com.lordevio.core.notify

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.lordevio.core.notify.receiver.AlarmReceiver
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.base.data.preferences.NotifyPreferences
import com.lordevio.ui.main.MainActivity
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

/** Arms the reminder alarm (handled by AlarmReceiver) and posts the reminder notification. */
@Singleton
class NotifyManager @Inject constructor(
        private val context: Context,
        private val preferences: NotifyPreferences) {

    companion object {
        private const val CHANNEL_ID = "reminders"
        private const val REQUEST_ALARM = 2001
        private const val REQUEST_OPEN = 2002
        /**
         * Two days: 2 × 86,400,000 = 172,800,000 ms.
         */
        private val ALARM_DELAY = TimeUnit.DAYS.toMillis(2)
    }

    /** Sets the next reminder ALARM_DELAY from now, replacing any earlier one. */
    fun setAlarm() {
        if (!preferences.isNotify()) return
        // Without an AlarmManager no alarm is set, and the stored time stays as it was.
        val manager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return
        val time = System.currentTimeMillis() + ALARM_DELAY
        preferences.setTime(time)
        val intent = Intent(context, AlarmReceiver::class.java)
        val pending = PendingIntent.getBroadcast(context, REQUEST_ALARM, intent, pendingFlags())
        // RTC counts wall-clock time and does not wake the device, so a sleeping device gets the
        // broadcast when it next wakes.
        manager.set(AlarmManager.RTC, time, pending)
    }

    fun sendNotification(id: Int, title: String, text: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Channels exist only from Android O, and this one is named after the title passed in.
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT))
        }
        val open = Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_menu_gallery)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, REQUEST_OPEN, open, pendingFlags()))
                .build()
        // Posting again with the same id replaces the notification already shown.
        NotificationManagerCompat.from(context).notify(id, notification)
        Tracker.localeNotifySend()
    }

    /**
     * FLAG_IMMUTABLE exists only from API 23, so older versions get FLAG_UPDATE_CURRENT alone.
     */
    private fun pendingFlags(): Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    } else PendingIntent.FLAG_UPDATE_CURRENT
}
