/*
 * Marks a watermark that always spans the whole video, from 0 to 1, and stores only its id.
 * toRange pairs it with a watermark filter, and both copy and parceling keep the id.
 */
package com.lordevio.ui.edit.player.property

import android.os.Parcel
import android.os.Parcelable
import com.lordevio.core.extensions.uniqueId
import com.lordevio.core.filter.multi.FilterRange
import com.lordevio.core.filter.overlay.GlWatermarkFilter

class WatermarkProperty(
        id: String = uniqueId()
) : Property<String>("watermark", 0f, 1f, id), Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WatermarkProperty> = object : Parcelable.Creator<WatermarkProperty> {
            override fun createFromParcel(source: Parcel): WatermarkProperty = WatermarkProperty(source)
            override fun newArray(size: Int): Array<WatermarkProperty?> = arrayOfNulls(size)
        }
    }

    /**
     * Keeps the id so history lookups match the copy.
     */
    override fun copy(): WatermarkProperty = WatermarkProperty(id)

    /**
     * Each call creates a new GlWatermarkFilter instance.
     */
    fun toRange(): FilterRange = FilterRange(GlWatermarkFilter(), this)

    constructor(source: Parcel) : this(
            source.readString()!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
    }

    override fun describeContents() = 0
}
