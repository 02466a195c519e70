/*
 * Holds a list of selected media items and a loop flag, and makes them parcelable by hand. The
 * Parcel constructor must read fields in the same order that writeToParcel writes them: first the
 * typed list, then the flag, stored as an int where 1 reads back as true.
 */
package com.lordevio.ui.collage.widget.state

import android.os.Parcel
import android.os.Parcelable
import com.lordevio.ui.gallery.model.MediaItem

data class CollageGalleryState(
    val selected: List<MediaItem> = emptyList(),
    val isLoop: Boolean = true
) : Parcelable {

    constructor(source: Parcel) : this(
        source.createTypedArrayList(MediaItem.CREATOR)!!,
        1 == source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(selected)
        dest.writeInt(if (isLoop) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CollageGalleryState> = object : Parcelable.Creator<CollageGalleryState> {
            override fun createFromParcel(source: Parcel): CollageGalleryState = CollageGalleryState(source)
            override fun newArray(size: Int): Array<CollageGalleryState?> = arrayOfNulls(size)
        }
    }
}
