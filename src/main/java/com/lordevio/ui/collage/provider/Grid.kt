/*
 * Describes one collage layout as a list of rectangles and makes it Parcelable. writeToParcel
 * writes the list, and the Parcel constructor reads it back in the same order. The companion
 * supplies an empty grid and a one-cell grid.
 */
package com.lordevio.ui.collage.provider

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable

data class Grid(val cells: List<RectF>) : Parcelable {

    constructor(source: Parcel) : this(
        source.createTypedArrayList(RectF.CREATOR)!!
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(cells)
    }

    companion object {

        const val MAX = 9

        @JvmField
        val CREATOR: Parcelable.Creator<Grid> = object : Parcelable.Creator<Grid> {
            override fun createFromParcel(source: Parcel): Grid =
                Grid(
                    source
                )

            override fun newArray(size: Int): Array<Grid?> = arrayOfNulls(size)
        }

        fun zero() = Grid(emptyList())
        /**
         * The single cell spans the unit square, the same coordinate space that GridProvider.map
         * produces from JSON slots.
         */
        fun one() = Grid(listOf(RectF(0F, 0F, 1F, 1F)))
    }
}
