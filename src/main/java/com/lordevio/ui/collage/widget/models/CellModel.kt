/*
 * Holds one collage cell: the media item it shows, its bounding rectangle, and a scale with x and
 * y offsets, and lets Android parcel it. writeToParcel and the Parcel constructor must handle the
 * same fields in the same order, and CREATOR rebuilds instances from that stream.
 */
package com.lordevio.ui.collage.widget.models

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import com.lordevio.core.extensions.uniqueId
import com.lordevio.ui.gallery.model.MediaItem

data class CellModel(
        val id: String = uniqueId(),
        val item: MediaItem,
        var bound: RectF = RectF(),
        var scale: Float = 1f,
        var offsetX: Float = 0f,
        var offsetY: Float = 0f
) : Parcelable {


    /**
     * Reads fields in exactly the order writeToParcel writes them; the non-null assertions throw
     * if the id, item or bound comes back null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readParcelable<MediaItem>(MediaItem::class.java.classLoader)!!,
            parcel.readParcelable<RectF>(RectF::class.java.classLoader)!!,
            parcel.readFloat(),
            parcel.readFloat(),
            parcel.readFloat()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeParcelable(item, 0)
        parcel.writeParcelable(bound, 0)
        parcel.writeFloat(scale)
        parcel.writeFloat(offsetX)
        parcel.writeFloat(offsetY)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CellModel> = object : Parcelable.Creator<CellModel> {
            override fun createFromParcel(parcel: Parcel): CellModel {
                return CellModel(parcel)
            }

            override fun newArray(size: Int): Array<CellModel?> {
                return arrayOfNulls(size)
            }
        }
    }

}
