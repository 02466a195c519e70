/*
 * Opens settings from the main screen's menu and taps each row, judging it by the intent it
 * starts. Three cases change what the screen shows. A free user sees the banner and no plan
 * controls; the Russian locale turns the social row into VK; a yearly subscriber sees plan
 * controls that are gone again once a lifetime purchase is saved. The default locale is kept when
 * the class is built and restored after every test, since the Russian case changes it for the
 * whole JVM.
 */
package com.lordevio.ui.settings

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.lordevio.afterDebounce
import com.lordevio.idle
import com.lordevio.launchMain
import com.lordevio.ui.App
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.base.billing.InApps
import com.lordevio.ui.subscription.SubscriptionActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stop.motion.app.R
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private val locale = Locale.getDefault()

    @After
    fun restoreLocale() = Locale.setDefault(locale)

    /** The main screen's menu → settings, as a user opens it. */
    private fun openSettings(): SettingsActivity {
        val main = launchMain()
        shadowOf(main).clickMenuItem(R.id.action_settings)
        // Clicking the menu item only records the intent; the activity is then built from it here.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun SettingsActivity.tap(id: Int): Intent? {
        findViewById<View>(id).performClick()
        // The intent is read only after afterDebounce(), and nextStartedActivity removes it, so
        // each tap sees only its own intent.
        afterDebounce()
        // Null if the row started nothing; callers use `!!` so that case fails the test.
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun rowsOpenLinksMailShareDocumentsAndSubscription() {
        val settings = openSettings()
        // A free user sees neither the plan row nor the debug reset.
        assertEquals(View.GONE, settings.findViewById<View>(R.id.controlPro).visibility)
        assertEquals(View.GONE, settings.findViewById<View>(R.id.debugReset).visibility)

        val instagram = settings.tap(R.id.instagram)!!
        assertEquals(Intent.ACTION_VIEW, instagram.action)
        // On the default locale the social row further down opens the Facebook page; the Russian
        // case swaps it.
        assertEquals("https://www.instagram.com/lordevio", instagram.dataString)

        val facebook = settings.tap(R.id.social)!!
        assertEquals("https://www.facebook.com/lordevio", facebook.dataString)

        val mail = settings.tap(R.id.mail)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertTrue(mail.dataString!!.startsWith("mailto:"))

        val share = settings.tap(R.id.share)!!
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        val sent = share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, sent.action)
        // Only the end of the shared text is fixed: it must end in the store path with the app's
        // package id.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("details?id=stop.motion.app"))

        val privacy = settings.tap(R.id.privacy)!!
        assertEquals(DocumentsActivity::class.java.name, privacy.component!!.className)
        // The privacy row passes PRIVACY_POLICY under KEY_LINK.
        assertEquals(DocumentsActivity.PRIVACY_POLICY, privacy.getStringExtra(DocumentsActivity.KEY_LINK))

        val banner = settings.tap(R.id.banner)!!
        assertEquals(SubscriptionActivity::class.java.name, banner.component!!.className)
        // The bundle under "tracker_data" must read back as the SETTINGS source.
        assertEquals(Tracker.ProSource.SETTINGS, Tracker.ProSource.get(banner.getBundleExtra("tracker_data")))

        settings.findViewById<View>(R.id.close).performClick()
        // Close finishes the activity and starts nothing.
        assertTrue(settings.isFinishing)
    }

    @Test
    fun socialRowIsVkInRussian() {
        // The locale is set before the activity is built, so its strings and the social link come
        // up Russian.
        Locale.setDefault(Locale("ru"))
        val settings = openSettings()
        assertEquals(settings.getString(R.string.social_title_vk),
            settings.findViewById<View>(R.id.social).findViewById<TextView>(R.id.title).text)
        assertEquals("https://vk.com/lordevio", settings.tap(R.id.social)!!.dataString)
    }

    @Test
    fun subscriberGetsPlanControlsButLifetimeBuyerDoesNot() {
        App.purchases().savePurchase(InApps.PRO_SUB_YEAR.sku)
        val settings = openSettings()
        // With the year subscription saved first, the banner is gone.
        assertEquals(View.GONE, settings.findViewById<View>(R.id.banner).visibility)
        val change = settings.tap(R.id.controlPro)!!
        assertEquals(SubscriptionActivity::class.java.name, change.component!!.className)
        val manage = settings.tap(R.id.controlSub)!!
        // The manage row opens the store's subscriptions page.
        assertEquals("http://play.google.com/store/account/subscriptions", manage.dataString)

        // Once the lifetime purchase is saved next, a newly opened screen hides both plan
        // controls.
        App.purchases().savePurchase(InApps.PRO.sku)
        val lifetime = openSettings()
        assertEquals(View.GONE, lifetime.findViewById<View>(R.id.controlPro).visibility)
        assertEquals(View.GONE, lifetime.findViewById<View>(R.id.controlSub).visibility)
    }
}
