/*
 * Checks the subscription screen when reached from two places. From the main screen's pro card it
 * shows the three plan prices and preselects the yearly plan. A purchase click there asks for only
 * the chosen plan and leaves the user without pro. From the settings bundle it disables the plan
 * the user already has. Its terms text carries two links that open the documents screen. Each
 * screen is built with Robolectric.buildActivity from the intent the launching activity recorded,
 * because Robolectric records started activities instead of starting them.
 */
package com.lordevio.ui.subscription

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.SkuDetails
import com.lordevio.afterDebounce
import com.lordevio.idle
import com.lordevio.launchMain
import com.lordevio.waitFor
import com.lordevio.ui.App
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.base.billing.InApp
import com.lordevio.ui.base.billing.InApps
import com.lordevio.ui.settings.DocumentsActivity
import com.lordevio.ui.subscription.widget.SubscribeGroupView
import com.lordevio.ui.subscription.widget.SubscribeItemView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stop.motion.app.R

@RunWith(RobolectricTestRunner::class)
class SubscriptionTest {

    /** The main screen's first card (the pro card, for a user without pro) → the subscription screen. */
    private fun openFromProCard(): SubscriptionActivity {
        val main = launchMain()
        val store = main.findViewById<RecyclerView>(R.id.store)
        // Card 0 is the pro card only for a user without pro.
        waitFor { store.findViewHolderForAdapterPosition(0) != null }
        store.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.image).performClick()
        val intent = shadowOf(main).nextStartedActivity
        // The source is read back from the intent's "tracker_data" bundle.
        assertEquals(Tracker.ProSource.MAIN_PRO_CARD, Tracker.ProSource.get(intent.getBundleExtra("tracker_data")))
        return Robolectric.buildActivity(SubscriptionActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun SubscriptionActivity.plan(id: Int) = findViewById<SubscribeItemView>(id)

    private fun SubscribeItemView.text() = findViewById<TextView>(R.id.main).text.toString()

    @Test
    fun plansShowPricesAndBuyingTheChosenOneStaysUnpaid() {
        // The details are saved before the screen opens, so the plans read these prices.
        App.purchases().saveDetails(mapOf(
            InApps.PRO_SUB_MONTH.sku to SkuDetails(InApps.PRO_SUB_MONTH.sku, "$1.99", 1_990_000),
            InApps.PRO_SUB_YEAR.sku to SkuDetails(InApps.PRO_SUB_YEAR.sku, "$9.99", 9_990_000),
            InApps.PRO.sku to SkuDetails(InApps.PRO.sku, "$19.99", 19_990_000)))
        val screen = openFromProCard()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.player).visibility)
        // The monthly plan's main text is the price followed by "per month".
        assertEquals("$1.99 per month", screen.plan(R.id.month).text())
        assertEquals("then $9.99 per year", screen.plan(R.id.year).findViewById<TextView>(R.id.additional).text)
        assertEquals("$19.99 once, forever", screen.plan(R.id.forever).text())
        // The yearly plan is checked by default.
        assertTrue(screen.plan(R.id.year).isChecked)

        val group = screen.findViewById<SubscribeGroupView>(R.id.subscribeGroup)
        val bought = mutableListOf<InApp>()
        // The listener is wrapped: the product is recorded first and the original listener is then
        // called, so the real purchase path still runs.
        val purchase = group.purchaseClickListener!!
        group.purchaseClickListener = { bought += it; purchase(it) }
        // Plans are a single choice: checking the monthly plan unchecks the yearly one.
        screen.plan(R.id.month).performClick()
        assertTrue(screen.plan(R.id.month).isChecked)
        assertFalse(screen.plan(R.id.year).isChecked)
        screen.findViewById<View>(R.id.unlock).performClick()
        idle()
        assertEquals(listOf(InApps.PRO_SUB_MONTH), bought)
        // No billing shadow is installed here, so the click leaves the user without pro and the
        // screen open.
        assertFalse(App.purchases().isPro())
        assertFalse(screen.isFinishing)
    }

    @Test
    fun currentPlanIsDisabled() {
        // Saving the monthly purchase makes the user a monthly subscriber.
        App.purchases().savePurchase(InApps.PRO_SUB_MONTH.sku)
        val monthly = openFromSettingsBundle()
        // The current plan is disabled, and the yearly plan is checked instead.
        assertFalse(monthly.plan(R.id.month).isEnabled)
        assertTrue(monthly.plan(R.id.year).isChecked)

        // Passing false drops the monthly purchase before the yearly one is saved.
        App.purchases().savePurchase(InApps.PRO_SUB_MONTH.sku, false)
        App.purchases().savePurchase(InApps.PRO_SUB_YEAR.sku)
        val yearly = openFromSettingsBundle()
        assertFalse(yearly.plan(R.id.year).isEnabled)
        // A disabled current plan is not checked, so the choice moves on to the lifetime plan.
        assertFalse(yearly.plan(R.id.year).isChecked)
        assertTrue(yearly.plan(R.id.forever).isChecked)
    }

    /** A subscriber has no pro card; the settings' "change plan" opens the screen with this bundle. */
    private fun openFromSettingsBundle(): SubscriptionActivity {
        val main = launchMain()
        // The intent is recorded by Robolectric, not started.
        SubscriptionActivity.open(main, Tracker.ProSource.SETTINGS.bundle())
        val intent = shadowOf(main).nextStartedActivity
        return Robolectric.buildActivity(SubscriptionActivity::class.java, intent).setup().get().also { idle() }
    }

    @Test
    fun termsLinksOpenTermsAndPolicy() {
        val screen = openFromProCard()
        val terms = screen.findViewById<TextView>(R.id.terms)
        // Every ClickableSpan across the whole terms text.
        val links = (terms.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        assertEquals(2, links.size)
        val opened = links.map {
            // Each click is followed by the debounce wait; the link is read from the intent the
            // click started, in span order.
            it.onClick(terms)
            afterDebounce()
            shadowOf(screen).nextStartedActivity.getStringExtra(DocumentsActivity.KEY_LINK)
        }
        assertEquals(listOf(DocumentsActivity.TERM_OF_USE, DocumentsActivity.PRIVACY_POLICY), opened)
    }
}
