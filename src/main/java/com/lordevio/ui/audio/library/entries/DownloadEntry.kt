package com.lordevio.ui.audio.library.entries

import com.huxq17.download.core.DownloadInfo

/**
 * A track of the library with its download. A local track is a file of the device already
 * (entry.url is its path); a remote one is downloaded from entry.url.
 */
class DownloadEntry(val entry: AudioEntry, private val local: Boolean = false) {

    private var info: DownloadInfo? = null

    val downloadInfo: DownloadInfo?
        get() = info

    fun setDownloadInfo(info: DownloadInfo?) {
        this.info = info
    }

    fun isLocale(): Boolean = local

    val status: AudioStatus?
        get() {
            val info = info
            return when {
                local -> AudioLoaded
                info == null -> AudioCloud
                else -> when (info.status) {
                    DownloadInfo.Status.FINISHED -> AudioLoaded
                    DownloadInfo.Status.FAILED -> AudioCloud
                    else -> AudioLoading(info.progress / 100f)
                }
            }
        }

    fun url(): String? = entry.url

    /** The path of the downloaded file, once the download finished. */
    fun downloaded(): String? = info?.takeIf { it.isFinished }?.filePath

    /** A downloaded track plays from its file, any other from its url. */
    fun playUrl(): String = downloaded() ?: entry.url
}
