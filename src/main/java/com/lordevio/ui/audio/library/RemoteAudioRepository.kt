package com.lordevio.ui.audio.library

import android.content.Context
import com.huxq17.download.Pump
import com.lordevio.core.utils.FeedUtils
import com.lordevio.ui.audio.library.entries.AudioLibrary
import com.lordevio.ui.audio.library.entries.DownloadEntry
import io.reactivex.Single
import stop.motion.app.R
import javax.inject.Inject

/**
 * The tracks of the music library served at the address of the audio_library_url setting (a JSON
 * AudioLibrary; the system property audio.library.url wins over it), each with its download when
 * there is one.
 */
class RemoteAudioRepository @Inject constructor(private val context: Context) : AudioRepository {

    override fun isNeedDownloading() = true

    override fun isNeedStoragePermission() = false

    override fun downloadEntries(): Single<List<DownloadEntry>> = Single.fromCallable {
        val library = FeedUtils.read<AudioLibrary>(System.getProperty(KEY_URL) ?: context.getString(R.string.audio_library_url),
                AudioLibrary::class.java, "Music library")
        library.tracks.map { track ->
            DownloadEntry(track).apply { setDownloadInfo(Pump.getDownloadInfoById(track.url)) }
        }
    }

    private companion object {
        const val KEY_URL = "audio.library.url"
    }
}
