package com.lordevio

import android.os.Looper
import com.lordevio.ui.main.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.util.concurrent.TimeUnit

/** Runs what the main looper has queued. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Starts the app as the launcher does: the manifest's launcher intent, on MainActivity. */
fun launchMain(): MainActivity = mainController().get()

/** launchMain's activity under its controller, e.g. to recreate it (controller.recreate().get()). */
fun mainController(): ActivityController<MainActivity> {
    val app = RuntimeEnvironment.getApplication()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { idle() }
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
