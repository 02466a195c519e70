// Stand-in for the Pump download library (com.huxq17.pump: download), which no registry here
// serves. It downloads files over HTTP(S) for real, a few at a time, into downloadDir (the
// system temporary folder unless set), and tells the subscribed listeners of each change on the
// main thread. A file that a past run finished is found again by its path. Only what the app
// calls is here.
package com.huxq17.download

import android.os.Handler
import android.os.Looper
import com.huxq17.download.core.DownloadInfo
import com.huxq17.download.core.DownloadListener
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

object Pump {

    private const val THREADS = 3
    private const val TIMEOUT_MS = 15_000
    private const val NOTIFY_STEP = 1

    @Volatile
    var downloadDir: File = File(System.getProperty("java.io.tmpdir") ?: ".", "pump")

    private val executor = Executors.newFixedThreadPool(THREADS)
    private val main = Handler(Looper.getMainLooper())
    private val downloads = ConcurrentHashMap<String, Task>()
    private val listeners = CopyOnWriteArrayList<DownloadListener>()

    private class Task(val info: DownloadInfo, val breakPoint: Boolean) {
        @Volatile
        var stopAs: DownloadInfo.Status? = null
    }

    fun newRequest(url: String) = DownloadRequest(url)

    fun subscribe(listener: DownloadListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun unSubscribe(listener: DownloadListener) {
        listeners.remove(listener)
    }

    /**
     * The download of that id from this run, or a finished one found at the default path of the
     * url when the id is the url.
     */
    fun getDownloadInfoById(id: String): DownloadInfo? {
        downloads[id]?.let { return it.info }
        val file = File(downloadDir, fileName(id))
        if (!file.isFile) return null
        return DownloadInfo(id, id, file.path).apply {
            contentLength = file.length()
            completedSize = file.length()
            status = DownloadInfo.Status.FINISHED
        }
    }

    fun getAllDownloadList(): List<DownloadInfo> = downloads.values.map { it.info }

    fun pause(id: String) = halt(id, DownloadInfo.Status.PAUSED)

    fun stop(id: String) = halt(id, DownloadInfo.Status.STOPPED)

    /** Starts a paused, stopped or failed download again. */
    fun resume(id: String) {
        val task = downloads[id] ?: return
        val status = task.info.status
        if (status == DownloadInfo.Status.PAUSED || status == DownloadInfo.Status.STOPPED || status == DownloadInfo.Status.FAILED) {
            start(Task(task.info, task.breakPoint))
        }
    }

    internal fun fileName(url: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(url.toByteArray())
        val name = digest.joinToString("") { "%02x".format(it) }
        val extension = url.substringBefore('?').substringAfterLast('/').substringAfterLast('.', "")
        return if (extension.isEmpty() || extension.length > 5) name else "$name.$extension"
    }

    internal fun submit(id: String, url: String, filePath: String, breakPoint: Boolean) {
        val running = downloads[id]?.info?.status
        if (running == DownloadInfo.Status.WAIT || running == DownloadInfo.Status.RUNNING) return
        start(Task(DownloadInfo(id, url, filePath), breakPoint))
    }

    private fun halt(id: String, to: DownloadInfo.Status) {
        val task = downloads[id] ?: return
        val status = task.info.status
        if (status == DownloadInfo.Status.WAIT || status == DownloadInfo.Status.RUNNING) task.stopAs = to
    }

    private fun start(task: Task) {
        downloads[task.info.id] = task
        task.info.status = DownloadInfo.Status.WAIT
        notifyChanged(task.info)
        executor.execute { run(task) }
    }

    private fun run(task: Task) {
        val info = task.info
        if (downloads[info.id] !== task) return
        task.stopAs?.let { return finish(task, it) }
        val target = File(info.filePath)
        val part = File(info.filePath + ".part")
        try {
            target.parentFile?.mkdirs()
            if (!task.breakPoint) part.delete()
            val from = if (part.isFile) part.length() else 0L
            val connection = URL(info.url).openConnection() as HttpURLConnection
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            if (from > 0) connection.setRequestProperty("Range", "bytes=$from-")
            try {
                val code = connection.responseCode
                val append = from > 0 && code == HttpURLConnection.HTTP_PARTIAL
                if (code != HttpURLConnection.HTTP_OK && !append) throw IOException("HTTP $code for ${info.url}")
                val length = connection.contentLengthLong
                info.completedSize = if (append) from else 0L
                info.contentLength = if (length >= 0) info.completedSize + length else -1
                info.status = DownloadInfo.Status.RUNNING
                notifyChanged(info)
                var notified = info.progress
                connection.inputStream.use { input ->
                    FileOutputStream(part, append).use { output ->
                        val buffer = ByteArray(16 * 1024)
                        while (true) {
                            if (downloads[info.id] !== task) return
                            task.stopAs?.let { return finish(task, it) }
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            info.completedSize += read
                            if (info.progress - notified >= NOTIFY_STEP) {
                                notified = info.progress
                                notifyChanged(info)
                            }
                        }
                    }
                }
            } finally {
                connection.disconnect()
            }
            target.delete()
            if (!part.renameTo(target)) throw IOException("Cannot move ${part.path} to ${target.path}")
            info.contentLength = target.length()
            info.completedSize = target.length()
            finish(task, DownloadInfo.Status.FINISHED)
        } catch (e: IOException) {
            e.printStackTrace()
            finish(task, task.stopAs ?: DownloadInfo.Status.FAILED)
        }
    }

    private fun finish(task: Task, status: DownloadInfo.Status) {
        if (downloads[task.info.id] !== task) return
        task.info.status = status
        notifyChanged(task.info)
    }

    /** Each listener gets the download as it is now, though it hears of it later on the main thread. */
    private fun notifyChanged(info: DownloadInfo) {
        val change = info.copy()
        main.post { listeners.forEach { it.onDownloadChanged(change) } }
    }
}
