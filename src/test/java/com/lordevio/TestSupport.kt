package com.lordevio

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.lordevio.ui.main.MainActivity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/** The analytics events sent so far (the MyTracker stand-in logs each one). */
fun trackerEvents() = ShadowLog.getLogsForTag("MyTracker").map { it.msg }

/** Runs what the main looper has queued. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Lets a debounced tap through (BaseFragment.debounceAction waits 316 ms on Rx's timer), then runs what it posted. */
fun afterDebounce() {
    Thread.sleep(1000)
    idle()
}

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

/** An HTTP server on 127.0.0.1 at a free port; stop it with stop(0). */
fun serve(handler: (HttpExchange) -> Unit): HttpServer =
    HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange -> try { handler(exchange) } finally { exchange.close() } }
        executor = Executors.newCachedThreadPool()
        start()
    }

val HttpServer.url: String get() = "http://127.0.0.1:${address.port}"

/** Answers with the bytes, or 404 when there are none. */
fun HttpExchange.reply(body: ByteArray?) {
    sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
    body?.let { responseBody.write(it) }
}

/**
 * The device's media store as a test fills it: the rows of each kind ("audio", "images", "video"),
 * each row its columns by name. [install] puts it in place of the system's.
 */
class TestMediaStore : ContentProvider() {

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        val columns = projection ?: emptyArray()
        return MatrixCursor(columns).apply {
            if (uri.lastPathSegment == "media") rows[uri.pathSegments[1]].orEmpty().forEach { row -> addRow(columns.map { row[it] }) }
        }
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        private val rows = mutableMapOf<String, List<Map<String, Any?>>>()

        fun install(vararg kinds: Pair<String, List<Map<String, Any?>>>) {
            rows.clear()
            rows.putAll(kinds)
            Robolectric.setupContentProvider(TestMediaStore::class.java, MediaStore.AUTHORITY)
        }
    }
}

/** Fails unless the two colours are about the same (lossy video and JPEG shift them a little). */
fun assertColor(expected: Int, actual: Int) {
    val near = listOf(16, 8, 0).all { abs((expected shr it and 0xFF) - (actual shr it and 0xFF)) < 24 }
    assertTrue("#%06X is not #%06X".format(actual and 0xFFFFFF, expected and 0xFFFFFF), near)
}

