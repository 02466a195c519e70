package com.lordevio

import android.Manifest
import android.app.IntentService
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.os.Looper
import android.provider.MediaStore
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.lordevio.core.ffmpeg.service.CommandHandler
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.File
import java.time.Duration
import kotlin.math.abs
import kotlin.math.roundToLong

/**
 * Robolectric's retriever, reading the duration of a real file no test seeded with ffprobe, so
 * that sources (the app's outputs too) have their true length. `@Config(shadows = [ProbingRetriever::class])`
 */
@Implements(MediaMetadataRetriever::class)
class ProbingRetriever : ShadowMediaMetadataRetriever() {
    private var path: String? = null

    @Implementation
    override fun setDataSource(path: String) {
        this.path = path
        super.setDataSource(path)
    }

    @Implementation
    override fun extractMetadata(keyCode: Int): String? = super.extractMetadata(keyCode)
        ?: path?.takeIf { keyCode == MediaMetadataRetriever.METADATA_KEY_DURATION && File(it).isFile }
            ?.let { (duration(File(it)) * 1000).roundToLong().toString() }
}

/** Fills the device's MediaStore with the videos and images, in that order, and grants the storage permissions the gallery asks for. */
fun mediaStore(vararg videos: File, images: List<File> = emptyList()) {
    shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    TestMediaStore.install(
        "video" to videos.mapIndexed { i, file ->
            mapOf(MediaStore.MediaColumns._ID to i + 1L, MediaStore.MediaColumns.DATA to file.path,
                MediaStore.Video.VideoColumns.DURATION to (duration(file) * 1000).roundToLong())
        },
        "images" to images.mapIndexed { i, file -> mapOf(MediaStore.MediaColumns._ID to i + 1L, MediaStore.MediaColumns.DATA to file.path) })
}

/**
 * Idles the main looper, moving the clock on, until the condition holds: lets debounced taps (Rx in
 * real time, the router on the clock) and background work go through.
 */
fun waitFor(seconds: Long = 10, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/** The screen the activity shows: its last visible fragment that is no dialog. */
fun FragmentActivity.screen(): Fragment? = supportFragmentManager.fragments.lastOrNull { it !is DialogFragment && it.isVisible }

inline fun <reified T : Fragment> FragmentActivity.waitForScreen(): T {
    waitFor { screen() is T }
    return screen() as T
}

/** Runs the started IntentServices' intents in order on the test's thread (Robolectric starts none), then waits for the commands they started. */
fun runStartedServices() {
    while (true) runService(shadowOf(RuntimeEnvironment.getApplication()).nextStartedService ?: break)
    Thread.getAllStackTraces().keys.filter { it.name == CommandHandler.THREAD }.forEach { it.join() }
}

/** Runs the intent in a new instance of the IntentService it names (other services: not), on the test's thread. */
fun runService(intent: Intent) {
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(intent.component!!.className) as Class<IntentService>
    if (!IntentService::class.java.isAssignableFrom(type)) return
    val service = Robolectric.buildService(type, intent).create().get()
    IntentService::class.java.getDeclaredMethod("onHandleIntent", Intent::class.java)
        .apply { isAccessible = true }.invoke(service, intent)
}

/** A silent test video showing each colour (an ffmpeg colour name) for one second, in order. */
fun colorVideo(file: File, vararg colors: String): File {
    val inputs = colors.flatMap { listOf("-f", "lavfi", "-i", "color=c=$it:s=160x120:r=10:d=1") }
    val filter = colors.indices.joinToString("") { "[$it:v]" } + "concat=n=${colors.size}:v=1[v]"
    ffmpeg(*(listOf("-y") + inputs + listOf("-filter_complex", filter, "-map", "[v]", "-pix_fmt", "yuv420p", file.path)).toTypedArray())
    return file
}

/** The colour (r, g, b) of a video's first frame, or of its last. */
fun color(video: File, last: Boolean = false): List<Int> {
    val raw = File.createTempFile("frames", ".rgb")
    ffmpeg("-y", "-i", video.path, "-vf", "scale=1:1", "-f", "rawvideo", "-pix_fmt", "rgb24", raw.path)
    val bytes = raw.readBytes().also { raw.delete() }
    return (if (last) bytes.size - 3 else 0).let { at -> (at until at + 3).map { bytes[it].toInt() and 0xff } }
}

/** Whether two colours are the same up to the losses of encoding. */
fun same(a: List<Int>, b: List<Int>) = a.zip(b).all { (x, y) -> abs(x - y) < 40 }
