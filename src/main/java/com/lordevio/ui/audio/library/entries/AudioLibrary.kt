/*
 * Makes the whole audio library, all tracks plus the packs that group them, transferable through
 * an Android Parcel as well as readable from JSON. writeToParcel writes a track count, each track,
 * a pack count and then each pack. AudioLibraryCreator reads that exact layout back, so the two
 * sides must always change together.
 */
package com.lordevio.ui.audio.library.entries

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class AudioLibrary(@SerializedName("all_tracks") val tracks: List<AudioEntry>, val packs: List<AudioPack>) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AudioLibrary> = AudioLibraryCreator()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(tracks.size)
        tracks.forEach { it.writeToParcel(out, flags) }
        out.writeInt(packs.size)
        packs.forEach { it.writeToParcel(out, flags) }
    }
}

private class AudioLibraryCreator : Parcelable.Creator<AudioLibrary> {
    override fun createFromParcel(parcel: Parcel): AudioLibrary {
        // The count is read before List builds its elements, so each lambda call reads the next
        // entry in the order it was written.
        val tracks = List(parcel.readInt()) { AudioEntry.CREATOR.createFromParcel(parcel) }
        val packs = List(parcel.readInt()) { AudioPack.CREATOR.createFromParcel(parcel) }
        return AudioLibrary(tracks, packs)
    }

    override fun newArray(size: Int): Array<AudioLibrary?> = arrayOfNulls(size)
}
