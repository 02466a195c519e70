package com.lordevio.ui.audio.library

import com.lordevio.ui.audio.library.entries.DownloadEntry
import io.reactivex.Single

/**
 * A source of tracks for the music library.
 */
interface AudioRepository {

    /** True when its tracks must be downloaded before they can be added. */
    fun isNeedDownloading(): Boolean

    /** True when its tracks are read from the device's storage. */
    fun isNeedStoragePermission(): Boolean

    fun downloadEntries(): Single<List<DownloadEntry>>
}
