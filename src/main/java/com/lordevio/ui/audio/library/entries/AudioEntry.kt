/*
 * Holds one audio track's id, artist, title, url, optional artwork and duration, with Gson field
 * names for JSON and Parcel support so a track can be passed between Android components.
 */
package com.lordevio.ui.audio.library.entries

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class AudioEntry(
    @SerializedName("id") val id: Long,
    @SerializedName("artist") val artist: String,
    @SerializedName("title") val title: String,
    @SerializedName("url") val url: String,
    @SerializedName("artworkImage") val artwork: String?,
    val duration: Long = TIME_UNSET
) : Parcelable {
    companion object {
        /**
         * Default duration of -1 used when no length is supplied.
         */
        private const val TIME_UNSET = -1L
        @JvmField
        val CREATOR: Parcelable.Creator<AudioEntry> = object : Parcelable.Creator<AudioEntry> {
            override fun createFromParcel(source: Parcel): AudioEntry = AudioEntry(source)
            override fun newArray(size: Int): Array<AudioEntry?> = arrayOfNulls(size)
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so reordering either side
     * shifts every value; the three required strings throw if null was written, while artwork may
     * come back null.
     */
    constructor(source: Parcel) : this(
        source.readLong(),
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString(),
        source.readLong()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(id)
        writeString(artist)
        writeString(title)
        writeString(url)
        writeString(artwork)
        writeLong(duration)
    }

    override fun describeContents() = 0
}
