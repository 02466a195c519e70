/*
 * Bundles everything needed to render a collage: the placed items, a repeat flag, corner radius,
 * spacing, background and output size. The helper methods split the items by media type and work
 * out the total duration. needFrame decides whether a frame has to be drawn, and color turns a
 * color background into a hex string. The class is Parcelable, so writing and reading must keep
 * the same field order.
 */
package com.lordevio.ui.collage.processing

import android.os.Parcel
import android.os.Parcelable
import com.lordevio.ui.collage.widget.preview.CollageBackground
import com.lordevio.ui.gallery.model.MediaType
import kotlin.math.max

class CollageProcessingData(
        val items: List<CollageItem>,
        val repeat: Boolean,
        val radius: Float,
        val distance: Float,
        val background: CollageBackground,
        val width: Int,
        val height: Int
) : Parcelable {

    /**
     * Returns the longest item duration rather than the sum, so items of 3000 and 5000 give 5000.
     * An empty list returns 0.
     */
    fun duration(): Long {
        var duration = 0L
        items.forEach { duration = max(duration, it.duration()) }
        return duration
    }

    fun photos(): List<CollageItem> = items.filter { it.item.type == MediaType.Image }

    fun videos(): List<CollageItem> = items.filter { it.item.type == MediaType.Video }

    val isImage: Boolean get() = items.find { it.item.type == MediaType.Video } == null

    /**
     * The final line is only reached when the background is a color, the radius is 0 and there are
     * no photos. At that point it returns true only when distance is not 0.
     */
    fun needFrame(): Boolean {
        if (!background.isColor()) return true
        if (radius != 0f) return true
        if (photos().isNotEmpty()) return true

        return (!(photos().isEmpty() && background.isColor() && radius == 0f && distance == 0f))
    }

    /**
     * toHexString of an opaque ARGB int starts with the alpha byte, and substring(2) removes it.
     * For example, 0xFFFF0000 becomes ffff0000 and then #ff0000.
     */
    val color: String get() = if (background.isColor()) "#${Integer.toHexString(background.color!!).substring(2)}" else "#000000"

    /**
     * repeat is stored as the int 1 or 0, and any other value reads back as false.
     */
    constructor(source: Parcel) : this(
            source.createTypedArrayList(CollageItem.CREATOR)!!,
            1 == source.readInt(),
            source.readFloat(),
            source.readFloat(),
            source.readParcelable<CollageBackground>(CollageBackground::class.java.classLoader)!!,
            source.readInt(),
            source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeTypedList(items)
        writeInt((if (repeat) 1 else 0))
        writeFloat(radius)
        writeFloat(distance)
        writeParcelable(background, 0)
        writeInt(width)
        writeInt(height)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CollageProcessingData> = object : Parcelable.Creator<CollageProcessingData> {
            override fun createFromParcel(source: Parcel): CollageProcessingData = CollageProcessingData(source)
            override fun newArray(size: Int): Array<CollageProcessingData?> = arrayOfNulls(size)
        }
    }
}
