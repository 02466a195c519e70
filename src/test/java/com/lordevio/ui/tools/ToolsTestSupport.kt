package com.lordevio.ui.tools

import android.app.Activity
import android.content.Intent
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.MotionEvent.PointerCoords
import android.view.MotionEvent.PointerProperties
import android.view.View
import com.lordevio.duration
import com.lordevio.ffmpeg
import com.lordevio.idle
import com.lordevio.launchMain
import com.lordevio.makeVideo
import com.lordevio.ui.audio.AudioLibraryActivity
import com.lordevio.ui.edit.player.SourceComposite
import com.lordevio.ui.main.MainActivity
import com.lordevio.ui.router.Action
import com.lordevio.ui.router.Project
import com.lordevio.ui.tools.widget.bottom.ItemsRecyclerView
import kotlinx.android.synthetic.main.v2_fragment_tools.*
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import stop.motion.app.R
import java.io.File
import java.time.Duration

/** Base of the tools screen's tests: Robolectric, and a folder for the media they make. */
@RunWith(RobolectricTestRunner::class)
abstract class ToolsTest {
    @get:Rule
    val tmp = TemporaryFolder()
}

/** Tells Robolectric's retriever the media's real duration (ffprobe), as the device would. */
fun seedDuration(file: File) = ShadowMediaMetadataRetriever.addMetadata(file.path,
    MediaMetadataRetriever.METADATA_KEY_DURATION, (duration(file) * 1000).toLong().toString())

/** The screen shown in the host's container. */
val MainActivity.screen get() = supportFragmentManager.findFragmentById(R.id.container)
val MainActivity.tools get() = screen as ToolsFragment
val ToolsFragment.properties get() = seek.properties!!

/** From the main screen with a picked video of [seconds], through the cut screen's Next, to the tools screen. */
fun openTools(dir: File, seconds: Int = 4, activity: MainActivity = launchMain()): MainActivity {
    val video = makeVideo(File(dir, "in.mp4"), seconds).also { seedDuration(it) }
    activity.router.showGallery(Action.None, Project(sources = SourceComposite(Uri.fromFile(video))))
    idle()
    next(activity)
    return activity
}

fun next(activity: Activity) {
    shadowOf(activity).optionsMenu.findItem(R.id.action_next).actionView!!.performClick()
    settle()
}

/**
 * A 2 s song, quiet for its first second and loud for the next. Robolectric's extractor is handed
 * its samples as ffmpeg decodes them, and its codec passes them on, as a device's would.
 */
fun song(dir: File): File {
    val song = File(dir, "song.m4a")
    ffmpeg("-y", "-f", "lavfi", "-i", "sine=frequency=220:duration=2,volume='if(lt(t,1),0.05,1)':eval=frame", song.path)
    seedDuration(song)
    val pcm = File(dir, "song.pcm")
    ffmpeg("-y", "-i", song.path, "-f", "s16le", "-ac", "1", "-ar", "44100", pcm.path)
    ShadowMediaExtractor.addTrack(DataSource.toDataSource(song.path),
        MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), pcm.readBytes())
    return song
}

/** The music tool opens the audio library, which hands back the picked song. */
fun pickSong(activity: MainActivity, song: File) {
    activity.tools.tool(R.id.music)
    val library = shadowOf(activity).nextStartedActivityForResult
    assertEquals(AudioLibraryActivity::class.java.name, library.intent.component!!.className)
    shadowOf(activity).receiveResult(library.intent, Activity.RESULT_OK,
        Intent().putExtra(AudioLibraryActivity.KEY_TRACK, Uri.fromFile(song)))
    settle(1500)
}

/** Taps a tool of the tools panel. */
fun ToolsFragment.tool(id: Int) {
    panel.findViewById<View>(id).performClick()
    settle()
}

fun ItemsRecyclerView.pick(position: Int) {
    scrollToPosition(position)
    settle()
    findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    settle()
}

/** Lets real time pass (debounces run on Rx threads) while the main looper runs animations and posts. */
fun settle(ms: Long = 600) = repeat((ms / 100).toInt()) {
    Thread.sleep(100)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
}

/** A touch on [view]: the pointers' x, y pairs in its coordinates. */
fun touch(view: View, action: Int, vararg xy: Float) {
    val n = xy.size / 2
    val time = SystemClock.uptimeMillis()
    val event = MotionEvent.obtain(time, time, action, n, Array(n) { PointerProperties().apply { id = it } },
        Array(n) { PointerCoords().apply { x = xy[2 * it]; y = xy[2 * it + 1] } }, 0, 0, 1f, 1f, 0, 0, 0, 0)
    view.dispatchTouchEvent(event)
    event.recycle()
}

fun tap(view: View, x: Float, y: Float) {
    touch(view, MotionEvent.ACTION_DOWN, x, y)
    touch(view, MotionEvent.ACTION_UP, x, y)
}

fun drag(view: View, fromX: Float, fromY: Float, toX: Float, toY: Float) {
    touch(view, MotionEvent.ACTION_DOWN, fromX, fromY)
    for (i in 1..10) touch(view, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10)
    touch(view, MotionEvent.ACTION_UP, toX, toY)
}
