/*
 * Wraps a Filter and an optional Uri so that both can travel in an Intent or Bundle as a
 * Parcelable. writeToParcel and the Parcel constructor must read and write the fields in the same
 * order.
 */
package com.lordevio.v3.store.intent

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import com.lordevio.core.items.Filter

class FilterIntent(val filter: Filter, val uri: Uri?) : Parcelable{
    // The filter is stored by its ordinal
    constructor(source: Parcel) : this(
            Filter.values()[source.readValue(Int::class.java.classLoader) as Int],
            source.readParcelable<Uri>(Uri::class.java.classLoader))

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The constructor turns the ordinal back into a filter through Filter.values(), so
        // reordering the Filter constants would change which filter an already written parcel
        // restores.
        dest.writeValue(filter.ordinal)
        dest.writeParcelable(uri, flags)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FilterIntent> = object : Parcelable.Creator<FilterIntent> {
            override fun createFromParcel(source: Parcel): FilterIntent = FilterIntent(source)
            override fun newArray(size: Int): Array<FilterIntent?> = arrayOfNulls(size)
        }
    }
}
