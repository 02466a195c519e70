/*
 * Exercises the audio library screen, opened through the tools screen's music tool or built
 * directly. Device tracks come from TestMediaStore rows, and remote tracks come from a local
 * HttpServer whose library.json address goes in the LIBRARY_URL system property; stopServer undoes
 * both after each test. tab selects a pager page and waits for its list to settle, and rows,
 * titles and texts then read what it shows. Download states are followed through Pump and the
 * app's download repository, with a latch holding a transfer midway.
 */
package com.lordevio.ui.audio

import android.Manifest
import android.app.Activity
import android.net.Uri
import android.view.View
import android.widget.Checkable
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.huxq17.download.Pump
import com.huxq17.download.core.DownloadInfo
import com.lordevio.TestMediaStore
import com.lordevio.ffmpeg
import com.lordevio.idle
import com.lordevio.reply
import com.lordevio.serve
import com.lordevio.ui.App
import com.lordevio.ui.audio.library.entries.AudioCloud
import com.lordevio.ui.audio.library.entries.AudioLoaded
import com.lordevio.ui.audio.library.entries.AudioLoading
import com.lordevio.ui.audio.widget.AudioStatusView
import com.lordevio.ui.audio.widget.AudioTrackView
import com.lordevio.ui.base.adapter.SearchRecyclerViewAdapter
import com.lordevio.ui.base.adapter.SearchRecyclerViewAdapter.State
import com.lordevio.ui.tools.openTools
import com.lordevio.ui.tools.tool
import com.lordevio.ui.tools.tools
import com.lordevio.url
import com.lordevio.waitFor
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stop.motion.app.R
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class AudioLibraryTest {

    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Set by tests that serve the library, so stopServer can shut it down; it stays null when a
     * test serves nothing.
     */
    private var server: HttpServer? = null

    @Before
    fun grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @After
    fun stopServer() {
        // stop(0) closes at once, and clearing the property keeps one test's address out of the
        // next.
        server?.stop(0)
        System.clearProperty(LIBRARY_URL)
    }

    @Test
    fun musicToolOpensLibraryForToolsScreenAndUpClosesIt() {
        TestMediaStore.install()
        val (request, library) = openFromTools()
        assertEquals(AudioLibraryActivity::class.java.name, request.intent.component!!.className)
        // Started by the tools fragment (its index in the high bits), so the track comes back to it.
        assertEquals(AudioLibraryActivity.REQUEST_TRACK, request.requestCode and 0xffff)
        assertTrue(request.requestCode shr 16 > 0)
        assertEquals("Add music", library.supportActionBar!!.title)
        assertEquals(listOf("Library", "My music"), library.findViewById<View>(R.id.tabs).texts())

        shadowOf(library).clickMenuItem(android.R.id.home)
        assertTrue(library.isFinishing)
    }

    @Test
    fun localTabListsDeviceMusicSearchesItAndReturnsTheChosenFile() {
        val song = tone("song.wav")
        // gone.wav is never written, so its row must be left out: the list holds only the two
        // tracks whose file exists, both pointing at song.
        TestMediaStore.install("audio" to listOf(
            track(1, "Kino", "Blood type", song), track(2, "Ann", "Summer", song),
            track(3, "Gone", "Deleted", File(tmp.root, "gone.wav"))))
        val library = openFromTools().second
        val page = tab(library, 1)
        assertEquals(listOf("Blood type", "Summer"), page.titles())

        // Neither title contains the query, yet the first track must remain; waitFor gives the
        // filter time to apply after the text changes.
        page.findViewById<EditText>(R.id.searchField).setText("КИНО")
        waitFor { page.titles() == listOf("Blood type") }

        // Tapping a local track's status returns its file at once with RESULT_OK and finishes the
        // screen.
        page.rows()[0].findViewById<View>(R.id.status).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(library).resultCode)
        assertEquals(Uri.fromFile(song), AudioLibraryActivity.getResult(shadowOf(library).resultIntent))
        assertTrue(library.isFinishing)
    }

    @Test
    fun remoteTrackDownloadsWithProgressPausesResumesAndReturnsTheFile() {
        val tune = tone("tune.wav", seconds = 4).readBytes()
        // rest holds back the second half of the first download on the server until it is counted
        // down.
        val rest = CountDownLatch(1)
        serveStalling(tune, rest)
        val changes = mutableListOf<DownloadInfo.Status>()
        // A status equal to the last recorded one is skipped, so only changes are kept.
        App.downloadRepository().downloading.subscribe { if (changes.lastOrNull() != it.status) changes += it.status }

        val library = openFromTools().second
        val row = tab(library, 0).rows().single()
        assertEquals("Tune", row.findViewById<TextView>(R.id.title).text)
        val status = row.findViewById<AudioStatusView>(R.id.status)
        assertEquals(AudioCloud, status.audioStatus)

        status.performClick()
        // At least 0.4 but below 1: roughly the half the server sends before it stalls has
        // arrived.
        waitFor { (status.audioStatus as? AudioLoading)?.progress?.let { it >= 0.4f } == true }
        assertTrue((status.audioStatus as AudioLoading).progress < 1f)
        // The second tap pauses. Only then is the server released, so its stalled handler finishes
        // writing instead of waiting out its 10 s.
        status.performClick()
        rest.countDown()
        waitFor { row.entry!!.downloadInfo!!.status == DownloadInfo.Status.PAUSED }
        // A paused download still shows as loading, not as the cloud icon.
        assertTrue(status.audioStatus is AudioLoading)

        // The third tap resumes, and the saved bytes must then equal the tune exactly.
        status.performClick()
        waitFor { status.audioStatus == AudioLoaded }
        val file = File(row.entry!!.downloaded()!!)
        assertArrayEquals(tune, file.readBytes())
        assertEquals(listOf(DownloadInfo.Status.WAIT, DownloadInfo.Status.RUNNING, DownloadInfo.Status.PAUSED,
            DownloadInfo.Status.WAIT, DownloadInfo.Status.RUNNING, DownloadInfo.Status.FINISHED), changes)

        // Once a track is loaded, a tap returns the downloaded file as the result.
        status.performClick()
        assertEquals(Uri.fromFile(file), AudioLibraryActivity.getResult(shadowOf(library).resultIntent))
        assertEquals(Activity.RESULT_OK, shadowOf(library).resultCode)
    }

    @Test
    fun leavingTheLibraryStopsItsDownloadAndOpeningItAgainResumesIt() {
        val tune = tone("tune.wav", seconds = 4).readBytes()
        val rest = CountDownLatch(1)
        serveStalling(tune, rest)
        val first = Robolectric.buildActivity(AudioLibraryActivity::class.java).setup()
        val entry = tab(first.get(), 0).rows().single().also { it.findViewById<View>(R.id.status).performClick() }.entry!!
        waitFor { entry.downloadInfo?.status == DownloadInfo.Status.RUNNING }

        // Tearing the activity down while the server still stalls must leave the download STOPPED,
        // as read back from Pump by the track's url.
        first.pause().stop().destroy()
        rest.countDown()
        waitFor { Pump.getDownloadInfoById(entry.entry.url)!!.status == DownloadInfo.Status.STOPPED }

        // A fresh activity must resume that download by itself and reach AudioLoaded without a
        // tap.
        val again = Robolectric.buildActivity(AudioLibraryActivity::class.java).setup().get()
        val row = tab(again, 0).rows().single()
        val status = row.findViewById<AudioStatusView>(R.id.status)
        waitFor { status.audioStatus == AudioLoaded }
        assertArrayEquals(tune, File(row.entry!!.downloaded()!!).readBytes())
    }

    @Test
    fun previewPlaysOneTrackAtATimeAndPausesOnSecondTap() {
        val first = tone("a.wav")
        val second = tone("b.wav")
        TestMediaStore.install("audio" to listOf(track(1, "Ann", "First", first), track(2, "Bob", "Second", second)))
        val library = openFromTools().second
        // Each local row's play toggle; the destructuring needs at least these two rows.
        val (a, b) = tab(library, 1).rows().map { it.findViewById<View>(R.id.isPlaying) }

        a.performClick()
        idle()
        // The first toggle loads its file into the screen's player and starts it, and only that
        // toggle is checked.
        assertEquals(first.path, library.player.source)
        assertTrue(library.player.playWhenReady)
        assertEquals(listOf(true, false), listOf(a, b).map { (it as Checkable).isChecked })

        b.performClick()
        idle()
        // Tapping the other row switches the player's source and unchecks the first toggle.
        assertEquals(second.path, library.player.source)
        assertEquals(listOf(false, true), listOf(a, b).map { (it as Checkable).isChecked })

        // A second tap on the playing row pauses it instead of restarting it.
        b.performClick()
        idle()
        assertFalse(library.player.playWhenReady)
        assertFalse((b as Checkable).isChecked)
    }

    @Test
    fun emptyDeviceShowsNothingFoundWithoutSearch() {
        TestMediaStore.install("audio" to emptyList())
        val page = tab(Robolectric.buildActivity(AudioLibraryActivity::class.java).setup().get(), 1)
        // An empty store yields a single "Nothing found" text, and the search field is hidden.
        assertEquals("Nothing found", page.findViewById<RecyclerView>(R.id.recycler).texts().single())
        assertEquals(View.GONE, page.findViewById<View>(R.id.searchField).visibility)
    }

    @Test
    fun trackWhoseFileWentAwayIsNotReturned() {
        val song = tone("song.wav")
        TestMediaStore.install("audio" to listOf(track(1, "Ann", "Song", song)))
        val library = Robolectric.buildActivity(AudioLibraryActivity::class.java).setup().get()
        val row = tab(library, 1).rows().single()
        // The file is deleted after the list has loaded, so the row is still shown but its file is
        // gone when tapped.
        song.delete()

        row.findViewById<View>(R.id.status).performClick()
        // The screen stays open and reports the failure in a toast instead of returning a result.
        assertFalse(library.isFinishing)
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun unreachableLibraryShowsErrorAndRetryLoadsIt() {
        // Binding a server and stopping it at once leaves a local port nothing listens on, so the
        // library request fails.
        val closed = serve { it.reply(null) }.also { it.stop(0) }
        System.setProperty(LIBRARY_URL, "${closed.url}/library.json")
        val library = Robolectric.buildActivity(AudioLibraryActivity::class.java).setup().get()
        val list = tab(library, 0).findViewById<RecyclerView>(R.id.recycler)
        waitFor { list.texts().firstOrNull()?.startsWith("Something went wrong") == true }

        // A new server on another port; the retry must read the property anew to reach it.
        server = serve { it.reply(libraryJson("${it.base}/t.wav")) }
        System.setProperty(LIBRARY_URL, "${server!!.url}/library.json")
        // The error row is the list's first child. Tapping it retries, and on success a track row
        // takes its place.
        list.getChildAt(0).performClick()
        waitFor { list.getChildAt(0) is AudioTrackView }
    }

    @Test
    fun failedDownloadShowsCloudAgainAndTapRetries() {
        val requests = AtomicInteger()
        // Every path but library.json answers 404 and is counted, so each download attempt shows
        // up as one request.
        server = serve { exchange ->
            if (exchange.requestURI.path == "/library.json") {
                exchange.reply(libraryJson("${exchange.base}/t/missing.wav"))
            } else {
                requests.incrementAndGet()
                exchange.reply(null)
            }
        }
        System.setProperty(LIBRARY_URL, "${server!!.url}/library.json")
        val library = Robolectric.buildActivity(AudioLibraryActivity::class.java).setup().get()
        val row = tab(library, 0).rows().single()
        val status = row.findViewById<AudioStatusView>(R.id.status)

        status.performClick()
        waitFor { row.entry!!.downloadInfo?.status == DownloadInfo.Status.FAILED }
        // After a failure the row falls back to the cloud icon.
        assertEquals(AudioCloud, status.audioStatus)
        status.performClick()
        // A second request proves the tap retried, and it fails the same way.
        waitFor { requests.get() == 2 && row.entry!!.downloadInfo?.status == DownloadInfo.Status.FAILED }
    }

    /** From the main screen with a picked video, through the cut screen, to the tools screen's music tool. */
    private fun openFromTools(): Pair<org.robolectric.shadows.ShadowActivity.IntentForResult, AudioLibraryActivity> {
        val main = openTools(tmp.root, seconds = 2)
        main.tools.tool(R.id.music)
        // Robolectric only records an activity started for result, so the test builds the library
        // itself from that intent.
        val request = shadowOf(main).nextStartedActivityForResult
        return request to Robolectric.buildActivity(AudioLibraryActivity::class.java, request.intent).setup().get()
    }

    /** Serves the library of one track, whose first download stalls halfway until [rest] opens. */
    private fun serveStalling(tune: ByteArray, rest: CountDownLatch) {
        val requests = AtomicInteger()
        server = serve { exchange ->
            when (exchange.requestURI.path) {
                "/library.json" -> exchange.reply(libraryJson("${exchange.base}/t/tune.wav"))
                "/t/tune.wav" -> {
                    // The full length is announced before only half is written, so the client sees
                    // an unfinished transfer rather than a short file.
                    exchange.sendResponseHeaders(200, tune.size.toLong())
                    // Only the first request stalls; later ones get the whole tune at once.
                    if (requests.incrementAndGet() == 1) {
                        exchange.responseBody.apply { write(tune, 0, tune.size / 2); flush() }
                        // Bounded at 10 s, so a test that never counts down can't hang the handler
                        // forever.
                        rest.await(10, TimeUnit.SECONDS)
                        // The rest starts at size/2 and runs size - size/2 bytes, which covers odd
                        // sizes: 9 bytes go out as 4 then 5.
                        exchange.responseBody.write(tune, tune.size / 2, tune.size - tune.size / 2)
                    } else exchange.responseBody.write(tune)
                }
                else -> exchange.reply(null)
            }
        }
        System.setProperty(LIBRARY_URL, "${server!!.url}/library.json")
    }

    /** Shows the tab and waits for its list to load; its page. */
    private fun tab(library: AudioLibraryActivity, position: Int): View {
        val pager = library.findViewById<ViewPager>(R.id.pager)
        // Selecting the page and idling lets the pager create its page and lay it out before it is
        // read.
        pager.currentItem = position
        idle()
        val page = pager.getChildAt(position)
        val list = page.findViewById<RecyclerView>(R.id.recycler)
        // Settled means the adapter has left Loading, the list has at least one child, and no
        // layout is pending.
        waitFor { (list.adapter as? SearchRecyclerViewAdapter<*, *>)?.state.let { it != null && it != State.Loading } &&
            list.childCount > 0 && !list.isLayoutRequested }
        return page
    }

    private fun View.rows() = findViewById<RecyclerView>(R.id.recycler).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }.filterIsInstance<AudioTrackView>()
    }

    private fun View.titles() = rows().map { it.findViewById<TextView>(R.id.title).text.toString() }

    private fun View.texts(): List<String> = when {
        // Hidden views add nothing, so a gone search field contributes no text.
        visibility != View.VISIBLE -> emptyList()
        this is TextView -> listOf(text.toString())
        this is android.view.ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /** A short sine tone, as a WAV file. */
    private fun tone(name: String, seconds: Int = 1): File = File(tmp.root, name).also {
        ffmpeg("-y", "-f", "lavfi", "-i", "sine=frequency=440", "-t", "$seconds", it.path)
    }

    private val com.sun.net.httpserver.HttpExchange.base get() = "http://127.0.0.1:${localAddress.port}"

    /**
     * One media-store row keyed by column name, with a fixed album id and a 1000 ms duration.
     */
    private fun track(id: Long, artist: String, title: String, file: File) = mapOf(
        MediaStoreColumns.ID to id, MediaStoreColumns.ARTIST to artist, MediaStoreColumns.TITLE to title,
        MediaStoreColumns.DATA to file.path, MediaStoreColumns.ALBUM to 1L, MediaStoreColumns.DURATION to 1000L)

    /** The library of one track; its url is new to each test, since the downloads outlive a test. */
    private fun libraryJson(trackUrl: String) =
        """{"all_tracks":[{"id":1,"artist":"Bob","title":"Tune","url":"$trackUrl?run=$run","artworkImage":null}],"packs":[]}""".toByteArray()

    /**
     * JUnit makes a new instance for each test, so every test gets its own value here.
     */
    private val run = System.nanoTime()

    private object MediaStoreColumns {
        const val ID = "_id"
        const val ARTIST = "artist"
        const val TITLE = "title"
        const val DATA = "_data"
        const val ALBUM = "album_id"
        const val DURATION = "duration"
    }

    private companion object {
        /**
         * The system property that holds the library's address, set by the tests that serve it.
         */
        const val LIBRARY_URL = "audio.library.url"
    }
}
