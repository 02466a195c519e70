/*
 * Lists the device's music for the audio library: downloadEntries queries the media store for rows
 * flagged as music, sorted by title, and turns each row whose file exists into a DownloadEntry
 * marked local. The query runs inside Single.fromCallable, so it runs once per subscription, on
 * the subscriber's scheduler.
 */
package com.lordevio.ui.audio.library

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import com.lordevio.ui.audio.library.entries.AudioEntry
import com.lordevio.ui.audio.library.entries.DownloadEntry
import io.reactivex.Single
import java.io.File
import javax.inject.Inject

/**
 * The music files of the device, as the media store lists them, by title.
 */
class LocalAudioRepository @Inject constructor(private val context: Context) : AudioRepository {

    override fun isNeedDownloading() = false

    override fun isNeedStoragePermission() = true

    @Suppress("DEPRECATION")
    override fun downloadEntries(): Single<List<DownloadEntry>> = Single.fromCallable {
        val projection = arrayOf(
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DURATION)
        val entries = mutableListOf<DownloadEntry>()
        context.contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection,
                "${MediaStore.Audio.Media.IS_MUSIC} != 0",
                null,
                "${MediaStore.Audio.Media.TITLE} ASC"
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                // Indexes follow the projection order (0 id, 1 artist, 2 title, 3 path, 4 album
                // id, 5 duration); rows without a path are skipped.
                val path = cursor.getString(3) ?: continue
                // Only paths naming an existing regular file are kept.
                if (!File(path).isFile) continue
                val artwork = ContentUris.withAppendedId(ALBUM_ART, cursor.getLong(4)).toString()
                // A missing artist becomes empty and a missing title falls back to the file name,
                // so song.mp3 shows as song.
                entries.add(DownloadEntry(AudioEntry(
                        cursor.getLong(0),
                        cursor.getString(1) ?: "",
                        cursor.getString(2) ?: File(path).nameWithoutExtension,
                        path,
                        artwork,
                        cursor.getLong(5)), local = true))
            }
        }
        entries
    }

    private companion object {
        val ALBUM_ART: Uri = Uri.parse("content://media/external/audio/albumart")
    }
}
