/*
 * Describes one sticker placed on the edited media: which Sticker it shows, the start..end span it
 * covers (0 to 1 by default), an inverse flag and the move transform it gets from MoveProperty. It
 * can be duplicated with copy, turned into a FilterRange keyed by its id for GL rendering, and
 * sent through a Parcel, where the Parcel constructor must read fields in exactly the order
 * writeToParcel writes them.
 */
package com.lordevio.ui.edit.player.property

import android.os.Parcel
import android.os.Parcelable
import com.lordevio.core.extensions.uniqueId
import com.lordevio.core.filter.multi.FilterRange
import com.lordevio.core.filter.overlay.GlImageFilter
import com.lordevio.core.items.Sticker

class StickerProperty(
    key: Sticker,
    start: Float = 0f,
    end: Float = 1f,
    var inverse: Boolean = false,
    id: String = uniqueId(),
    translationX: Float = 0f,
    translationY: Float = 0f,
    pivotX: Float = 0f,
    pivotY: Float = 0f,
    scaleX: Float = 1f,
    scaleY: Float = 1f,
    rotation: Float = 0f
) : MoveProperty<Sticker>(
    key,
    start,
    end,
    id,
    translationX,
    translationY,
    pivotX,
    pivotY,
    scaleX,
    scaleY,
    rotation
), Parcelable {

    /**
     * The copy keeps the same id, so toRange on it builds a GlImageFilter with the same id.
     */
    override fun copy() = StickerProperty(
        key,
        start,
        end,
        inverse,
        id,
        translationX,
        translationY,
        pivotX,
        pivotY,
        scaleX,
        scaleY,
        rotation
    )

    fun toRange(): FilterRange = FilterRange(GlImageFilter(id), this)

    /**
     * Reads fields in the same order writeToParcel writes them. The sticker comes back by ordinal,
     * so reordering the Sticker constants changes which sticker already parceled data restores,
     * and a null id throws here.
     */
    constructor(source: Parcel) : this(
        Sticker.values()[source.readInt()],
        source.readFloat(),
        source.readFloat(),
        1 == source.readInt(),
        source.readString()!!,
        source.readFloat(),
        source.readFloat(),
        source.readFloat(),
        source.readFloat(),
        source.readFloat(),
        source.readFloat(),
        source.readFloat()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(key.ordinal)
        writeFloat(start)
        writeFloat(end)
        // Booleans are stored as 1 or 0 and read back by comparing with 1.
        writeInt(if (inverse) 1 else 0)
        writeString(id)
        writeFloat(translationX)
        writeFloat(translationY)
        writeFloat(pivotX)
        writeFloat(pivotY)
        writeFloat(scaleX)
        writeFloat(scaleY)
        writeFloat(rotation)
    }

    override fun describeContents() = 0
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<StickerProperty> {
            override fun createFromParcel(source: Parcel): StickerProperty = StickerProperty(source)
            override fun newArray(size: Int): Array<StickerProperty?> = arrayOfNulls(size)
        }
    }
}
