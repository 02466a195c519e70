package com.lordevio

import android.app.IntentService
import android.content.Intent
import android.os.Looper
import com.lordevio.ui.main.MainActivity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/** Runs what the main looper has queued. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Starts the app as the launcher does: the manifest's launcher intent, on MainActivity. */
fun launchMain(): MainActivity {
    val app = RuntimeEnvironment.getApplication()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { idle() }
}

/** Runs Debian's ffmpeg (or ffprobe) and returns what it printed; fails the test when it fails. */
fun ffmpeg(vararg args: String, tool: String = "ffmpeg"): String {
    val process = ProcessBuilder(listOf("/usr/bin/$tool", "-v", "error") + args).redirectErrorStream(true).start()
    val output = process.inputStream.bufferedReader().readText()
    check(process.waitFor(60, TimeUnit.SECONDS) && process.exitValue() == 0) { output }
    return output
}

/** A small test video (a moving test pattern with a tone) of the given length. */
fun makeVideo(file: File, seconds: Int): File {
    ffmpeg("-y", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10", "-f", "lavfi", "-i", "sine=frequency=440",
        "-t", "$seconds", "-pix_fmt", "yuv420p", "-shortest", file.path)
    return file
}

/** A media file's duration in seconds, read by ffprobe. */
fun duration(file: File): Double =
    ffmpeg("-show_entries", "format=duration", "-of", "csv=p=0", file.path, tool = "ffprobe").trim().toDouble()

/** Lets a debounced tap through: it runs 316 ms after the last one, off the main thread. */
fun settle() {
    Thread.sleep(1000)
    idle()
}

/** Fails unless the two colours are about the same (lossy video and JPEG shift them a little). */
fun assertColor(expected: Int, actual: Int) {
    val near = listOf(16, 8, 0).all { abs((expected shr it and 0xFF) - (actual shr it and 0xFF)) < 24 }
    assertTrue("#%06X is not #%06X".format(actual and 0xFFFFFF, expected and 0xFFFFFF), near)
}

/**
 * Runs the services the app started, one intent after another, on this thread (a started
 * IntentService does not run by itself under Robolectric), then runs what they posted.
 */
fun runStartedServices() {
    val app = RuntimeEnvironment.getApplication()
    while (true) {
        val intent = shadowOf(app).nextStartedService ?: break
        val type = Class.forName(intent.component!!.className).asSubclass(IntentService::class.java)
        val service = Robolectric.buildService(type, intent).create().get()
        ReflectionHelpers.callInstanceMethod<Unit>(service, "onHandleIntent", ClassParameter.from(Intent::class.java, intent))
        idle()
    }
}
