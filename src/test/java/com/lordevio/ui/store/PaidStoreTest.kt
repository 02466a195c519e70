/*
 * Runs the store with PaidBilling installed. One test follows the reported prices onto the pack
 * cards, the pack button and the price labels. The other checks that buying a pack unlocks it and
 * that its button then opens the editor gallery. The feed is made unreachable before each test, so
 * only the offline packs appear. The feed property is cleared afterwards so it does not carry into
 * other tests in the same JVM.
 */
package com.lordevio.ui.store

import android.view.View
import android.widget.TextView
import com.lordevio.core.items.FilterPack
import com.lordevio.idle
import com.lordevio.ui.App
import com.lordevio.ui.base.billing.InApps
import com.lordevio.ui.dialog.watermark.TextUtils
import com.lordevio.ui.gallery.GalleryFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stop.motion.app.R

/** The store with billing that the test code alone makes reachable and paid (PaidBilling). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PaidBilling::class])
class PaidStoreTest {

    @Before
    fun noFeed() = feedUnreachable()

    @After
    fun clearFeed() {
        System.clearProperty(FEED_URL)
    }

    @Test
    fun pricesTheStoreReportsShowOnCardsPackButtonAndLabels() {
        val sku = FilterPack.VanillaSky.inApp.sku
        val (main, cards) = mainWithCards()
        // Card 0 is the pro card, so position 1 is the first pack.
        assertEquals(PaidBilling.price(sku), cards.getChildAt(1).text(R.id.price))
        // The stored amount is PaidBilling's micros value for the same product id.
        assertEquals(PaidBilling.micros(sku), App.purchases().getAmount(FilterPack.VanillaSky.inApp))
        assertEquals(PaidBilling.price(InApps.PRO_SUB_YEAR.sku), App.purchases().getPrice(InApps.PRO_SUB_YEAR))
        // addPrice puts a space and the product's price after the given text.
        assertEquals("Remove ${PaidBilling.price(InApps.WATERMARK.sku)}", TextUtils.addPrice("Remove", InApps.WATERMARK).toString())

        val pack = openCard(main, cards, 1)
        // With a known price, the pack button shows both the filter count and the price.
        assertEquals("3 filters for ${PaidBilling.price(sku)}", pack.findViewById<TextView>(R.id.packButton).text.toString())
    }

    @Test
    fun paidPurchaseUnlocksThePackAndUseOpensTheEditorGallery() {
        val (main, cards) = mainWithCards()
        val pack = openCard(main, cards, 1)
        val button = pack.findViewById<TextView>(R.id.packButton)

        // PaidBilling reports the purchase synchronously, and idle lets the screen refresh the
        // pack's state.
        button.performClick()
        idle()
        assertTrue(FilterPack.VanillaSky.isAvailable)
        assertEquals("Use", button.text.toString())

        // The same button, now labelled Use, opens a GalleryFragment in the pack screen's
        // container.
        button.performClick()
        idle()
        assertTrue(pack.supportFragmentManager.findFragmentById(R.id.container) is GalleryFragment)
    }
}
