/*
 * Holds one media item placed in a collage cell, together with its cell bounds and the user's zoom
 * and pan inside that cell. The class can be sent through a Parcel, and reading must follow the
 * same field order as writing. Duration and path are read from the item's uri each time they are
 * requested.
 */
package com.lordevio.ui.collage.processing

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import com.lordevio.core.extensions.Media
import com.lordevio.ui.App
import com.lordevio.ui.gallery.model.MediaItem

data class CollageItem(
        val item: MediaItem,
        val bound: RectF,
        var scale: Float = 1f,
        var offsetX: Int = 0,
        var offsetY: Int = 0
) : Parcelable {

    /**
     * Asks Media for the length of the uri through the app context, so each call reads the media
     * again.
     */
    fun duration(): Long = Media.duration(App.context(), item.uri)

    /**
     * Throws if the uri has no path.
     */
    fun path(): String = item.uri.path!!

    /**
     * The read order must match writeToParcel exactly: item, bound, scale, offsetX, offsetY.
     */
    constructor(source: Parcel) : this(
            source.readParcelable<MediaItem>(MediaItem::class.java.classLoader)!!,
            source.readParcelable<RectF>(RectF::class.java.classLoader)!!,
            source.readFloat(),
            source.readInt(),
            source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeParcelable(item, 0)
        writeParcelable(bound, 0)
        writeFloat(scale)
        writeInt(offsetX)
        writeInt(offsetY)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CollageItem> = object : Parcelable.Creator<CollageItem> {
            override fun createFromParcel(source: Parcel): CollageItem = CollageItem(source)
            override fun newArray(size: Int): Array<CollageItem?> = arrayOfNulls(size)
        }
    }
}
