/*
 * Checks the reminder alarm the app arms once the main screen is launched. fireArmedAlarm takes
 * the scheduled alarm, checks its timing and target, and delivers it. The tests then inspect the
 * posted notification and whether a next alarm was armed, and a saved PRO purchase must suppress
 * both.
 */
package com.lordevio.core.notify.receiver

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import com.lordevio.idle
import com.lordevio.launchMain
import com.lordevio.ui.App
import com.lordevio.ui.base.billing.InApps
import com.lordevio.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stop.motion.app.R
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AlarmReceiverTest {

    private val app = RuntimeEnvironment.getApplication()
    private val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /** Takes the alarm the app armed, checks it is two days out, and lets it go off. */
    private fun fireArmedAlarm() {
        val alarm = alarms.nextScheduledAlarm!!
        val wait = alarm.triggerAtTime - System.currentTimeMillis()
        // The window runs from two days less a minute up to two days, which allows for the time
        // that passed since the alarm was set.
        assertTrue(wait in TimeUnit.DAYS.toMillis(2) - TimeUnit.MINUTES.toMillis(1)..TimeUnit.DAYS.toMillis(2))
        assertEquals(AlarmReceiver::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)
        alarm.operation!!.send()
        // idle lets the work the broadcast posted run before anything is checked.
        idle()
    }

    @Test
    fun alarmPostsReminderOpeningTheAppAndArmsTheNext() {
        launchMain()
        fireArmedAlarm()
        val posted = notifications.allNotifications.single()
        assertEquals(app.getString(R.string.notification_title), posted.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(app.getString(R.string.notification_text), posted.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(MainActivity::class.java.name, shadowOf(posted.contentIntent).savedIntent.component!!.className)
        // Firing again proves the receiver armed a fresh two-day alarm, since nextScheduledAlarm!!
        // throws when none is left.
        fireArmedAlarm()
    }

    @Test
    fun proUserGetsNoReminderAndNoNextAlarm() {
        launchMain()
        App.purchases().savePurchase(InApps.PRO.sku)
        fireArmedAlarm()
        assertTrue(notifications.allNotifications.isEmpty())
        // Empty afterwards: for a PRO user the receiver armed no next alarm.
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }
}
