// Stand-in for the Pump download library (com.huxq17.pump), which no registry here serves: the
// state of one download. Only what the app reads is here.
package com.huxq17.download.core

/**
 * One download: [id] names it (the url unless given), [filePath] is where the file goes, and
 * [progress] is the percent done (0..100).
 */
class DownloadInfo(
    val id: String,
    val url: String,
    val filePath: String
) {
    enum class Status { WAIT, RUNNING, PAUSED, STOPPED, FAILED, FINISHED }

    @Volatile
    var status: Status = Status.WAIT
        internal set

    @Volatile
    var completedSize: Long = 0
        internal set

    /** -1 while the size is unknown. */
    @Volatile
    var contentLength: Long = -1
        internal set

    val progress: Int
        get() = when {
            status == Status.FINISHED -> 100
            contentLength > 0 -> (completedSize * 100 / contentLength).toInt()
            else -> 0
        }

    val isFinished: Boolean
        get() = status == Status.FINISHED

    internal fun copy() = DownloadInfo(id, url, filePath).also {
        it.status = status
        it.completedSize = completedSize
        it.contentLength = contentLength
    }
}
