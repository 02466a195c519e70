/*
 * Represents one gallery entry as a file URI, a duration and a media kind, and carries it across
 * bundles or processes as a Parcelable. Entries are built from a media store cursor row by
 * createItem, which reads the file path column and, for videos only, the duration column. The
 * parcel constructor and writeToParcel must handle the same three fields in the same order.
 */
package com.lordevio.ui.gallery.model

import android.annotation.SuppressLint
import android.database.Cursor
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore

import com.lordevio.ui.gallery.model.MediaType.Image
import com.lordevio.ui.gallery.model.MediaType.Video

import java.io.File

data class MediaItem(val uri: Uri, val duration: Long, val type: MediaType) : Parcelable {

    /**
     * Reads fields in the order writeToParcel writes them. The type comes back from its stored
     * ordinal, so reordering MediaType entries would change which kind is restored.
     */
    constructor(source: Parcel) : this(
            source.readParcelable<Uri>(Uri::class.java.classLoader)!!,
            source.readLong(),
            MediaType.values()[source.readInt()]
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeParcelable(uri, 0)
        writeLong(duration)
        writeInt(type.ordinal)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MediaItem> = object : Parcelable.Creator<MediaItem> {
            override fun createFromParcel(source: Parcel): MediaItem = MediaItem(source)
            override fun newArray(size: Int): Array<MediaItem?> = arrayOfNulls(size)
        }

        @SuppressLint("Range")
        private fun Cursor.getUri(): Uri = Uri.fromFile(File(getString(getColumnIndex(MediaStore.MediaColumns.DATA))))

        @SuppressLint("Range")
        private fun Cursor.getOptLong(columnName: String, def: Long = 0L): Long {
            return try {
                getLong(getColumnIndex(columnName))
            } catch (e: Exception) {
                e.printStackTrace()
                def
            }
        }

        // Images have no duration, so they get -1
        fun createItem(cursor: Cursor, type: MediaType) = when (type) {
            Video -> MediaItem(cursor.getUri(), cursor.getOptLong("duration"), Video)
            Image -> MediaItem(cursor.getUri(), -1, Image)
        }
    }
}
