package com.lordevio.ui.audio.library

import android.content.Context
import com.google.gson.Gson
import com.huxq17.download.Pump
import com.lordevio.ui.audio.library.entries.AudioLibrary
import com.lordevio.ui.audio.library.entries.DownloadEntry
import io.reactivex.Single
import stop.motion.app.R
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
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
        val connection = URL(System.getProperty(KEY_URL) ?: context.getString(R.string.audio_library_url)).openConnection() as HttpURLConnection
        connection.connectTimeout = TIMEOUT_MS
        connection.readTimeout = TIMEOUT_MS
        val library = try {
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("Music library answered ${connection.responseCode}")
            }
            connection.inputStream.reader().use { Gson().fromJson(it, AudioLibrary::class.java) }
                    ?: throw IOException("Music library is empty")
        } finally {
            connection.disconnect()
        }
        library.tracks.map { track ->
            DownloadEntry(track).apply { setDownloadInfo(Pump.getDownloadInfoById(track.url)) }
        }
    }

    private companion object {
        const val TIMEOUT_MS = 10_000
        const val KEY_URL = "audio.library.url"
    }
}
