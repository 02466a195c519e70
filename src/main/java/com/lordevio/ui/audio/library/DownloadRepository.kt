package com.lordevio.ui.audio.library

import android.content.Context
import androidx.fragment.app.Fragment
import com.huxq17.download.Pump
import com.huxq17.download.core.DownloadInfo
import com.huxq17.download.core.DownloadListener
import io.reactivex.subjects.PublishSubject
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The downloads of library tracks. While the library is open, every change of a download goes to
 * downloading; leaving the library stops the downloads that run, and the next opening restarts
 * them. Tracks are kept in the app's files, under "audio".
 */
@Singleton
class DownloadRepository @Inject constructor(context: Context) {

    val downloading: PublishSubject<DownloadInfo> = PublishSubject.create()

    private val listener = DownloadListener { downloading.onNext(it) }

    init {
        Pump.downloadDir = File(context.filesDir, "audio")
    }

    /** Starts passing on the changes of the downloads while the fragment shows the library. */
    fun init(fragment: Fragment) {
        Pump.subscribe(listener)
    }

    fun restartDownloading() {
        Pump.getAllDownloadList()
                .filter { it.status == DownloadInfo.Status.STOPPED }
                .forEach { Pump.resume(it.id) }
    }

    fun stopDownloading() {
        Pump.unSubscribe(listener)
        Pump.getAllDownloadList()
                .filter { it.status == DownloadInfo.Status.WAIT || it.status == DownloadInfo.Status.RUNNING }
                .forEach { Pump.stop(it.id) }
    }
}
