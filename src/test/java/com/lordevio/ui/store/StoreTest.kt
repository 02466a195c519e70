/*
 * Exercises the store on the main screen and on the pack screen with no billing shadow installed.
 * It covers the card list for normal and pro users, a feed served from a local HTTP server, pack
 * contents, font search, a failed purchase, and previewing a filter on a picked video. Every test
 * starts with the feed unreachable. Tests that need a feed start a server and point the FEED_URL
 * property at it. stopServer shuts the server down and clears the property after each test. The
 * launching and card helpers come from StoreTestSupport.
 */
package com.lordevio.ui.store

import android.net.Uri
import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.lordevio.core.items.FilterPack
import com.lordevio.ffmpeg
import com.lordevio.idle
import com.lordevio.makeVideo
import com.lordevio.mediaStore
import com.lordevio.reply
import com.lordevio.serve
import com.lordevio.trackerEvents
import com.lordevio.ui.common.widget.toolbar.LazyToolbar
import com.lordevio.ui.App
import com.lordevio.ui.base.billing.InApps
import com.lordevio.ui.base.billing.PurchaseListener
import com.lordevio.ui.subscription.SubscriptionActivity
import com.lordevio.url
import com.lordevio.v3.store.StoreGalleryFragment
import com.lordevio.waitFor
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stop.motion.app.R
import java.io.File

/** The store with the billing stand-in as it ships: the store can't be reached, so nothing is sold. */
@RunWith(RobolectricTestRunner::class)
class StoreTest {

    /**
     * The folder holds the clip and still made by the media test and is deleted after each test.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Stays null unless a test serves a feed.
     */
    private var server: HttpServer? = null

    @Before
    fun noFeed() = feedUnreachable()

    @After
    fun stopServer() {
        // Stops with no delay, and is skipped when no server was started.
        server?.stop(0)
        System.clearProperty(FEED_URL)
    }

    @Test
    fun mainShowsProCardThenOfflinePacksAndTracksTheCardInView() {
        val (_, cards) = mainWithCards()
        // One pro card plus one card per FilterPack value.
        assertEquals(FilterPack.values().size + 1, cards.adapter!!.itemCount)
        val pro = cards.getChildAt(0)
        assertEquals("Get PRO", pro.text(R.id.title))
        assertEquals(View.VISIBLE, pro.findViewById<View>(R.id.proDescription).visibility)
        val pack = cards.getChildAt(1)
        assertEquals("Vanilla Sky", pack.text(R.id.title))
        assertEquals(View.VISIBLE, pack.findViewById<View>(R.id.price).visibility)
        assertEquals(View.GONE, pack.findViewById<View>(R.id.free).visibility)
        // Showing the pro card is enough to log its view event.
        assertTrue(trackerEvents().contains("card view {name=pro}"))

        cards.scrollToPosition(1)
        // The view event for the pack arrives only after it scrolls into view, so waitFor polls
        // for it.
        waitFor { trackerEvents().contains("card view {name=VanillaSky}") }
    }

    @Test
    fun proUserGetsNoProCardAndNoPriceBadges() {
        // The purchase is saved before launch, so the main screen builds its cards for a pro user.
        App.purchases().savePurchase(InApps.PRO.sku)
        val (_, cards) = mainWithCards()
        // Without the pro card the count drops by one, and the first pack moves to position 0 with
        // its price hidden.
        assertEquals(FilterPack.values().size, cards.adapter!!.itemCount)
        assertEquals("Vanilla Sky", cards.getChildAt(0).text(R.id.title))
        assertEquals(View.GONE, cards.getChildAt(0).findViewById<View>(R.id.price).visibility)
    }

    @Test
    fun mainShowsTheServedFeedWithFreeAndPriceBadges() {
        // Set by the server's handler so the test can check the request's query.
        var query: String? = null
        server = serve {
            query = it.requestURI.query
            // Two packs, one PAID and one GIFT, each with a lowercase title.
            it.reply("""[
                {"id":"glitch","sku":"pack_glitch","purchase_kind":"PAID","predict_id":3,"look":{"title":"glitch","thumb":"glitch"},"items":["Glitch"]},
                {"id":"north","sku":"pack_north","purchase_kind":"GIFT","predict_id":1,"look":{"title":"north","thumb":"north"},"items":["Reptile"]}
            ]""".toByteArray())
        }
        System.setProperty(FEED_URL, server!!.url + "/packs")
        val (_, cards) = mainWithCards()
        // 3 = the pro card plus the two fed packs, with no offline packs alongside them.
        assertEquals(3, cards.adapter!!.itemCount)
        assertEquals("type=default", query)
        // card scrolls each position into view, since only attached holders can be read.
        val (paid, gift) = listOf(card(cards, 1), card(cards, 2))
        // The fed titles "glitch" and "north" are shown capitalised.
        assertEquals(listOf("Glitch", "North"), listOf(paid.text(R.id.title), gift.text(R.id.title)))
        // A PAID pack shows its price and hides the free badge; the GIFT check below expects the
        // opposite.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(paid.findViewById<View>(R.id.price).visibility, paid.findViewById<View>(R.id.free).visibility))
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(gift.findViewById<View>(R.id.price).visibility, gift.findViewById<View>(R.id.free).visibility))
    }

    @Test
    fun cardOpensFilterPackWithItsFiltersBuyButtonAndProRow() {
        val (main, cards) = mainWithCards()
        val pack = openCard(main, cards, 1)
        // The pack title is shown inside the toolbar.
        assertEquals("Vanilla Sky", pack.findViewById<View>(R.id.toolbar).text(R.id.title))
        // The filter list starts with ORIGINAL, followed by the pack's three filters.
        assertEquals(listOf("ORIGINAL", "VS 01", "VS 02", "VS 03"), pack.findViewById<RecyclerView>(R.id.filterList).titles())
        // No price is known when the store cannot be reached, so only the count is shown.
        assertEquals("3 filters", pack.findViewById<View>(R.id.packButton).let { (it as android.widget.TextView).text.toString() })

        pack.findViewById<View>(R.id.premium).performClick()
        // The premium row only starts an intent, which Robolectric records rather than runs.
        assertEquals(SubscriptionActivity::class.java.name, shadowOf(pack).nextStartedActivity.component!!.className)
    }

    @Test
    fun fontPackCardOfTheFeedOpensThePackWithItsFonts() {
        // The feed entry's items list is empty, yet the pack screen is expected to list four
        // fonts.
        server = serve {
            it.reply("""[{"id":"casual","sku":"font_pack_casual","purchase_kind":"PAID","predict_id":1,"look":{"title":"casual","thumb":"casual"},"items":[]}]""".toByteArray())
        }
        System.setProperty(FEED_URL, server!!.url + "/packs")
        val (main, cards) = mainWithCards()
        val pack = openCard(main, cards, 1)
        val fonts = pack.findViewById<RecyclerView>(R.id.fontList)
        // Reads only the attached rows, in display order.
        fun shown() = (0 until fonts.childCount).map { (fonts.getChildAt(it) as android.widget.TextView).text.toString() }
        val all = listOf("Lobster Two", "Pacifico", "Deftone Stylus", "BlackChancery")
        assertEquals(all, shown())

        // A search narrows the list; searching again with the text deleted brings every font back.
        val toolbar = pack.findViewById<LazyToolbar>(R.id.toolbar)
        // Focuses the field, sets the text and presses Enter to submit the search.
        fun search(text: String) {
            toolbar.focusSearchField()
            toolbar.getSearchEdit().setText(text)
            toolbar.getSearchEdit().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        }
        search("pac")
        // Filtering is not applied at once, so the test polls until the list matches.
        waitFor { shown() == listOf("Pacifico") }
        search("")
        waitFor { shown() == all }
    }

    @Test
    fun buyingWithTheUnpaidStandInAnswersErrorAndLeavesThePackLocked() {
        val (main, cards) = mainWithCards()
        val pack = openCard(main, cards, 1)
        // Collects the listener's calls in order, so extra or different answers would show.
        val answers = mutableListOf<String>()
        pack.setFragmentPurchaseListener(object : PurchaseListener {
            override fun onPurchased(sku: String) { answers += "purchased $sku" }
            override fun onCanceled() { answers += "canceled" }
            override fun onError() { answers += "error" }
        })

        pack.findViewById<View>(R.id.packButton).performClick()
        idle()
        // Exactly one error, with no purchase and no cancel.
        assertEquals(listOf("error"), answers)
        assertFalse(FilterPack.VanillaSky.isAvailable)
        // The button keeps its unpriced, locked label.
        assertEquals("3 filters", (pack.findViewById<View>(R.id.packButton) as android.widget.TextView).text.toString())
    }

    @Test
    fun mediaButtonPreviewsTheFilterOnAPickedVideoAndTapAgainRemovesIt() {
        val video = makeVideo(File(tmp.root, "clip.mp4"), 1)
        // ffmpeg's colour source writes one 32x32 red frame as a PNG.
        val picture = File(tmp.root, "still.png").also { ffmpeg("-y", "-f", "lavfi", "-i", "color=c=red:s=32x32", "-frames:v", "1", it.path) }
        // Both files are registered in the media store so the gallery can list them.
        mediaStore(video, images = listOf(picture))
        val (main, cards) = mainWithCards()
        val pack = openCard(main, cards, 1)

        pack.findViewById<View>(R.id.mediaButton).performClick()
        idle()
        val gallery = pack.supportFragmentManager.fragments.filterIsInstance<StoreGalleryFragment>().single()
        val pager = gallery.requireView().findViewById<ViewPager2>(R.id.pager)
        // The pack screen plays the pick in its video player: the gallery offers the videos alone.
        assertEquals(1, pager.adapter!!.itemCount)
        // The gallery pages inflate lazily, so the test waits for the first page's holder, whose
        // item view is the list of videos.
        waitFor { (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(0) != null }
        val videos = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView as RecyclerView
        // Only the one video is listed; the image is left out.
        waitFor { videos.childCount == 1 }
        videos.getChildAt(0).performClick()
        idle()

        // Picking a video closes the gallery fragment.
        assertTrue(pack.supportFragmentManager.fragments.none { it is StoreGalleryFragment })
        assertEquals(Uri.fromFile(video), pack.selectedMedia!!.uri)
        assertEquals(View.VISIBLE, pack.findViewById<View>(R.id.player).visibility)
        // The still image is hidden but keeps its layout space while the player shows the video.
        assertEquals(View.INVISIBLE, pack.findViewById<View>(R.id.image).visibility)

        // A second tap removes the pick: the player leaves layout and the image shows again.
        pack.findViewById<View>(R.id.mediaButton).performClick()
        assertEquals(View.GONE, pack.findViewById<View>(R.id.player).visibility)
        assertEquals(View.VISIBLE, pack.findViewById<View>(R.id.image).visibility)
    }
}
