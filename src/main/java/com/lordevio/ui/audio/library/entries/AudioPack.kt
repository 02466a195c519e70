/*
 * Represents a pack that refers to its tracks by integer id only, and flattens it into a Parcel
 * and back. writeToParcel writes color, id, titleKey, the id count and then each id, and
 * AudioPackCreator reads the same sequence. Any field added to one side must be added at the same
 * position on the other.
 */
package com.lordevio.ui.audio.library.entries

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AudioPack(val color: String, val id: Int, @SerializedName("title_key") val titleKey: String, val tracks: ArrayList<Int>) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AudioPack> = AudioPackCreator()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(color)
        out.writeInt(id)
        out.writeString(titleKey)
        out.writeInt(tracks.size)
        tracks.forEach { out.writeInt(it) }
    }
}

private class AudioPackCreator : Parcelable.Creator<AudioPack> {
    /**
     * Kotlin evaluates constructor arguments left to right, which keeps the reads in write order;
     * the list size is read just before its ids.
     */
    override fun createFromParcel(parcel: Parcel): AudioPack = AudioPack(parcel.readString()!!, parcel.readInt(), parcel.readString()!!, ArrayList(List(parcel.readInt()) { parcel.readInt() }))
    override fun newArray(size: Int): Array<AudioPack?> = arrayOfNulls(size)
}
