/*
 * Ties a Filter enum entry to a start..end range and hands that entry's filter to a FilterRange.
 * It is parcelled as the entry's ordinal, both bounds and the id.
 */
package com.lordevio.ui.edit.player.property

import android.os.Parcel
import android.os.Parcelable
import com.lordevio.core.extensions.uniqueId
import com.lordevio.core.filter.multi.FilterRange
import com.lordevio.core.items.Filter

class FilterProperty(key: Filter, start: Float = 0f, end: Float = 1f, id: String = uniqueId()) :
	Property<Filter>(key, start, end, id = id), Parcelable {

	/**
	 * Looks the entry up by ordinal, so reordering Filter changes what stored parcels decode to,
	 * and an index past its end throws.
	 */
	constructor(source: Parcel) : this(
		Filter.values()[source.readInt()],
		source.readFloat(),
		source.readFloat(),
		source.readString()!!
	)

	/**
	 * Keeps the id, so Property.equals treats the copy as equal to the original.
	 */
	override fun copy() = FilterProperty(key, start, end, id)

	fun toRange() = FilterRange(key.filter, this)

	override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
		writeInt(key.ordinal)
		writeFloat(start)
		writeFloat(end)
		writeString(id)
		Unit
	}

	override fun describeContents() = 0

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<FilterProperty> = object : Parcelable.Creator<FilterProperty> {
			override fun createFromParcel(source: Parcel): FilterProperty = FilterProperty(source)
			override fun newArray(size: Int): Array<FilterProperty?> = arrayOfNulls(size)
		}
	}
}
