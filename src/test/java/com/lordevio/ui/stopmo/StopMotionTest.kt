/*
 * Drives the stop-motion camera screen under Robolectric through three flows: recording by tap or
 * on an interval, the frame gallery with single and bulk deletion, and the next action that turns
 * the frames into a video. Before each test, openStopMotion grants the needed permissions and
 * opens the screen from the main activity. Frames are saved off the main thread, so the tests
 * alternate two helpers. awaitFrames polls the counter and then checks the files in Directory.Stop
 * storage. runFor advances the main looper's clock by a fixed amount instead of idling it.
 */
package com.lordevio.ui.stopmo

import android.Manifest
import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.assertColor
import com.lordevio.core.storage.Directory
import com.lordevio.ffmpeg
import com.lordevio.idle
import com.lordevio.launchMain
import com.lordevio.runStartedServices
import com.lordevio.afterDebounce
import com.lordevio.ui.main.MainActivity
import com.lordevio.ui.speed.SpeedFragment
import com.lordevio.ui.stopmo.adapter.StopMotionPreviewsAdapter
import com.lordevio.ui.stopmo.manager.TimelineLayoutManager
import com.lordevio.ui.speed.widget.picker.ValuesPickerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stop.motion.app.R
import java.io.File
import java.time.Duration

/**
 * Native graphics give the recorded frames and decoded bitmaps real pixels, which the video test
 * compares.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StopMotionTest {

    /**
     * Set anew before each test; the view helper looks every id up in it.
     */
    private lateinit var activity: MainActivity

    @Before
    fun openStopMotion() {
        // The permissions are granted before launchMain, so they are already held when the
        // stop-motion screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
        )
        activity = launchMain()
        // idle runs the work the click posts, so each test starts on the camera screen.
        activity.findViewById<View>(R.id.stop).performClick()
        idle()
    }

    @Test
    fun recordsOneFramePerTapOrOnePerInterval() {
        // The same button serves both recording modes below.
        val record = view<View>(R.id.recordButton)
        // Interval 1 is the manual mode: the repeating button goes and each tap takes a frame.
        pickInterval(1f)
        // In manual mode the automatic-record control is removed from layout entirely.
        assertEquals(View.GONE, view<View>(R.id.recordAuto).visibility)
        // Raw touch events are used rather than performClick, so the button's touch handling sees
        // a real press.
        repeat(2) { touch(record) }
        awaitFrames(2)
        assertEquals("2", view<TextView>(R.id.counter).text.toString())
        // Once frames exist, the gallery button and the next menu item appear.
        assertEquals(View.VISIBLE, view<View>(R.id.gallery).visibility)
        assertTrue(shadowOf(activity).optionsMenu.findItem(R.id.action_next).isVisible)

        // Interval 2: one tap starts a frame every 2 s, the next tap stops it.
        pickInterval(2f)
        // Starting an interval recording hides the picker but keeps its space.
        touch(record)
        assertEquals(View.INVISIBLE, view<View>(R.id.intervals).visibility)
        // Each pass gives the looper 2000 ms, which should yield one more frame. With it = 0 the
        // test expects 3 frames, and with it = 1 it expects 4, counting the two manual frames.
        repeat(2) {
            runFor(2000)
            awaitFrames(3 + it)
        }
        assertEquals("4", view<TextView>(R.id.counter).text.toString())
        // The second tap stops recording, so idle() can end again (see runFor).
        touch(record)
        idle()
        assertEquals(View.VISIBLE, view<View>(R.id.intervals).visibility)
        assertEquals(4, Directory.Stop.storage().getFiles().size)
    }

    @Test
    fun galleryShowsTheFramesAndDeletesOneOrAll() {
        pickInterval(1f)
        // Three manual frames give the gallery three entries to show and delete.
        repeat(3) { touch(view(R.id.recordButton)) }
        awaitFrames(3)
        view<View>(R.id.gallery).performClick()
        idle()
        assertTrue(activity.supportFragmentManager.fragments.last() is StopMotionGalleryFragment)
        val previews = view<RecyclerView>(R.id.previews)
        val adapter = previews.adapter as StopMotionPreviewsAdapter
        // Clicks the row's delete button, lets the debounce pass, and then runs 100 ms of
        // main-looper tasks so the removal reaches both storage and the adapter.
        fun delete(position: Int) {
            previews.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.delete).performClick()
            afterDebounce()
            runFor(100)
        }
        assertEquals(3, adapter.itemCount)
        // This snapshot is taken before any deletion, so later checks compare against the original
        // order.
        val frames = Directory.Stop.storage().getFiles()
        // Playing runs the strip to the last frame, which the player then shows.
        view<View>(R.id.framePlayer).performClick()
        // Playback gets 3 s of looper time through runFor, because idle would not return while it
        // animates.
        runFor(3000)
        assertEquals(frames.last(), (previews.layoutManager as TimelineLayoutManager).latestChooseFile)

        // The selected (first) frame has the delete button.
        delete(0)
        // Removing position 0 drops frames[0] and keeps the remaining files in order.
        assertEquals(frames.drop(1), Directory.Stop.storage().getFiles())
        assertEquals(2, adapter.itemCount)
        // A tap selects the frame under it, though the removal moved that frame without a rebind.
        previews.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(1, adapter.selectPosition)
        // Deleting the selected last frame selects the one before it, the only one left.
        delete(1)
        // Of the two frames left, frames[1] and frames[2], position 1 is frames[2], so only
        // frames[1] remains.
        assertEquals(listOf(frames[1]), Directory.Stop.storage().getFiles())
        assertEquals(0, adapter.selectPosition)

        // Delete-all asks for confirmation; the positive button of the latest dialog confirms it.
        view<View>(R.id.deleteAll).performClick()
        afterDebounce()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(emptyList<File>(), Directory.Stop.storage().getFiles())
        // With no frames left the gallery goes back to the camera.
        assertTrue(activity.supportFragmentManager.fragments.last() is StopMotionFragment)
    }

    @Test
    fun nextMakesAVideoOfTheFramesInOrder() {
        pickInterval(1f)
        repeat(3) { touch(view(R.id.recordButton)) }
        awaitFrames(3)
        val photos = Directory.Stop.storage().getFiles()
        // The next item starts the video job as a service.
        shadowOf(activity).clickMenuItem(R.id.action_next)
        idle()
        // Robolectric only records started services, so runStartedServices runs them, and idle
        // then applies their results to the UI.
        runStartedServices()
        idle()
        // The speed screen opens on the video (under its tutorial).
        val speed = activity.supportFragmentManager.fragments.filterIsInstance<SpeedFragment>().single()
        // The video path is read from the project of the single SpeedFragment.
        val video = File(speed.project!!.stopResult!!.path!!)
        // ffprobe decodes the first video stream and prints just its frame count, with no label,
        // so the output parses as one integer.
        val frames = ffmpeg("-count_frames", "-select_streams", "v:0", "-show_entries", "stream=nb_read_frames",
            "-of", "csv=p=0", video.path, tool = "ffprobe").trim().toInt()
        // 100 ms a frame at 30 fps.
        assertEquals(9, frames)
        // Each photo fills three video frames: photo i covers frames 3i to 3i+2. The middle frame
        // 3i+1 is extracted, for example frame 7 for i = 2. The escaped comma keeps ffmpeg from
        // reading it as a filter separator.
        photos.forEachIndexed { i, photo ->
            val still = File(video.parentFile, "still$i.png")
            ffmpeg("-y", "-i", video.path, "-vf", "select=eq(n\\,${i * 3 + 1})", "-frames:v", "1", still.path)
            assertColor(BitmapFactory.decodeFile(photo.path).getPixel(4, 4), BitmapFactory.decodeFile(still.path).getPixel(4, 4))
        }
    }

    private fun pickInterval(seconds: Float) {
        // The picker animates to the value, and 2 s of looper time lets it settle and apply.
        view<ValuesPickerView>(R.id.intervals).setValueSmooth(seconds)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    private fun touch(view: View) {
        // Down and up share one timestamp at (1, 1) inside the view, which gives a tap with no
        // movement.
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 1f, 1f, 0))
    }

    /** Frames are written off the main thread; waits until [count] are in and shown. */
    private fun awaitFrames(count: Int) {
        // The deadline is wall-clock time, 10 s. Each pass sleeps 20 ms for the writer thread,
        // then runs 1 ms of looper tasks so the counter update is applied.
        val end = System.currentTimeMillis() + 10_000
        while (view<TextView>(R.id.counter).text != "$count" && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            runFor(1)
        }
        // If the deadline passed first, this file-count check is what fails.
        assertEquals(count, Directory.Stop.storage().getFiles().size)
    }

    /** Runs the main looper's tasks for [ms] of its clock; idle() never ends while recording animates. */
    private fun runFor(ms: Long) {
        // This is the end on the looper's own clock, not on wall-clock time.
        val end = SystemClock.uptimeMillis() + ms
        val looper = shadowOf(Looper.getMainLooper())
        // Runs due tasks one at a time. A next time of 0 means nothing is queued, which the range
        // 1..end excludes. For example, with end = 1100, a task at 1050 runs and one at 1200 stops
        // the loop.
        while (SystemClock.uptimeMillis() < end && looper.nextScheduledTaskTime.toMillis().let { it in 1..end }) looper.runOneTask()
        // Moves the clock the rest of the way, so it always ends at end, with 50 ms left in the
        // example above.
        if (SystemClock.uptimeMillis() < end) looper.idleFor(Duration.ofMillis(end - SystemClock.uptimeMillis()))
    }

    /**
     * The view type is taken from the call site, and no null check is made.
     */
    private fun <T : View> view(id: Int): T = activity.findViewById(id)
}
