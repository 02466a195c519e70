/*
 * Tests when the rating dialog appears on the main screen and what its answers do. successes
 * writes the success and fail counters into App.preferences, so launchMain reads them when
 * deciding to show the dialog. rateAt slides the MotionLayout thumb as a finger would and sends
 * the review. A high rating opens the store page, a low one starts a mail, and a missing store app
 * gives a toast. Later postpones by three days and never stops the dialog.
 * App.ratePreferences().reset() is called between rounds so the dialog can appear again.
 */
package com.lordevio.ui.dialog.rate

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.fragment.app.FragmentActivity
import com.lordevio.idle
import com.lordevio.launchMain
import com.lordevio.ui.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stop.motion.app.R
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RateDialogTest {

    /**
     * Looks the dialog up by its class's simple name; null when it is not shown.
     */
    private fun FragmentActivity.rateDialog() =
        supportFragmentManager.findFragmentByTag(RateDialog::class.java.simpleName) as RateDialog?

    private fun successes(count: Int, fails: Int = 0) {
        // Both counters are written on every call, so a fail count left over from an earlier call
        // never carries over.
        App.preferences().setInt("count_success", count)
        App.preferences().setInt("count_fail", fails)
    }

    /** Drags the thumb to [progress] as a finger does and lifts it, where it stays; then taps "send review". */
    private fun RateDialog.rateAt(progress: Float) {
        val slider = requireView().findViewById<MotionLayout>(R.id.motionLayout)
        val thumb = requireView().findViewById<View>(R.id.thumbsUp)
        // The drag starts at the resting thumb's centre and ends progress of the track further on.
        // For example, a 500-pixel slider with a 100-pixel thumb at 0.9 goes from 50 to 50 + 400 ×
        // 0.9 = 410.
        val from = thumb.width / 2f
        val to = from + (slider.width - thumb.width) * progress
        val time = SystemClock.uptimeMillis()
        // MotionLayout takes on the progress that a touch or its animation gives when it draws a frame.
        fun frame() = slider.draw(Canvas(Bitmap.createBitmap(slider.width, slider.height, Bitmap.Config.ARGB_8888)))
        fun touch(action: Int, x: Float, step: Int) {
            // Every event shares one down time, with event times 30 ms apart, so the gesture runs
            // forward in time.
            slider.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 30L, action, x, slider.height / 2f, 0))
            frame()
        }
        touch(MotionEvent.ACTION_DOWN, from, 0)
        // Steps of more than the slider's drag threshold (10 px) each.
        (1..4).forEach { touch(MotionEvent.ACTION_MOVE, from + (to - from) * it / 4, it) }
        touch(MotionEvent.ACTION_UP, to, 5)
        // Its animation runs in real time.
        repeat(10) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            frame()
        }
        // The thumb must rest within 0.05 of the asked progress after it is released.
        assertEquals(progress, slider.progress, 0.05f)
        val send = requireView().findViewById<View>(R.id.sendReview)
        // Send review shows only once a rating has been made.
        assertEquals(View.VISIBLE, send.visibility)
        send.performClick()
        idle()
    }

    @Test
    fun highRatingOpensStoreLowRatingWritesMail() {
        // Two successes and no fails make the dialog appear on launch.
        successes(2)
        val main = launchMain()
        main.rateDialog()!!.rateAt(0.9f)
        val store = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The store page is addressed by the app's package name through a market URI.
        assertEquals("market://details?id=stop.motion.app", store.dataString)
        // After rating, the dialog is no longer due.
        assertFalse(App.ratePreferences().isShow())

        App.ratePreferences().reset()
        val again = launchMain()
        again.rateDialog()!!.rateAt(0.3f)
        val mail = shadowOf(again).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertTrue(mail.dataString!!.startsWith("mailto:"))

        // With no store app installed, a toast says so and the app goes on.
        App.ratePreferences().reset()
        // With this set, Robolectric throws when no installed activity can handle an intent, as
        // happens on a device with no store app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        launchMain().rateDialog()!!.rateAt(0.9f)
        // The failure is caught and shown as this toast; the test goes on without a crash.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_share_app_missing), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shownAfterTwoSuccessesWithFewFailsOrAfterEight() {
        val main = launchMain()
        // Sets the counters, asks the dialog to show, reports whether it appeared, and dismisses
        // it so that the next case starts clean.
        fun shows(success: Int, fails: Int): Boolean {
            successes(success, fails)
            RateDialog.show(main)
            idle()
            return (main.rateDialog() != null).also { main.rateDialog()?.dismiss(); idle() }
        }
        // One success is too few; two with one fail show it; seven with two fails do not; eight
        // with five fails do.
        assertFalse(shows(1, 0))
        assertTrue(shows(2, 1))
        assertFalse(shows(7, 2))
        assertTrue(shows(8, 5))
    }

    @Test
    fun laterWaitsThreeDaysNeverStops() {
        successes(2)
        val main = launchMain()
        main.rateDialog()!!.requireView().findViewById<View>(R.id.later).performClick()
        idle()
        assertNull(main.rateDialog())
        assertFalse(App.ratePreferences().isShow())
        // next_show holds a wall-clock time in milliseconds; the wait must fall within one minute
        // short of three days.
        val wait = App.ratePreferences().getLong("next_show", 0) - System.currentTimeMillis()
        assertTrue(wait in Duration.ofDays(3).minusMinutes(1).toMillis()..Duration.ofDays(3).toMillis())

        // Inside the waiting period a fresh launch shows nothing.
        assertNull(launchMain().rateDialog())

        App.ratePreferences().setLong("next_show", 0) // three days on
        val next = launchMain()
        next.rateDialog()!!.requireView().findViewById<View>(R.id.never).performClick()
        idle()
        // After never, a fresh launch shows nothing.
        assertNull(launchMain().rateDialog())
    }
}
