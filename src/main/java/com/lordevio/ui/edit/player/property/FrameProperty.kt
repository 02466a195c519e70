/*
 * Ties a Frame enum entry to a start..end range and parcels it as ordinal, bounds and id, in the
 * same layout FilterProperty uses.
 */
package com.lordevio.ui.edit.player.property

import android.os.Parcel
import android.os.Parcelable
import com.lordevio.core.extensions.uniqueId
import com.lordevio.core.filter.multi.FilterRange
import com.lordevio.core.filter.overlay.GlFrameFilter
import com.lordevio.core.items.Frame

class FrameProperty(key: Frame, start: Float = 0f, end: Float = 1f, id: String = uniqueId()) :
	Property<Frame>(key, start, end, id = id), Parcelable {

	/**
	 * Decodes in write order. The ordinal indexes Frame.values(), so the enum's order must stay
	 * fixed for stored parcels to decode the same way.
	 */
	constructor(source: Parcel) : this(
		Frame.values()[source.readInt()],
		source.readFloat(),
		source.readFloat(),
		source.readString()!!
	)

	override fun copy() = FrameProperty(key, start, end, id)

	fun toRange() = FilterRange(GlFrameFilter(key), this)

	/**
	 * Same key and range as toRange, but builds GlFrameFilter with its second argument set to
	 * true.
	 */
	fun toRangeProcessing() = FilterRange(GlFrameFilter(key, true), this)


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
		val CREATOR: Parcelable.Creator<FrameProperty> = object : Parcelable.Creator<FrameProperty> {
			override fun createFromParcel(source: Parcel): FrameProperty = FrameProperty(source)
			override fun newArray(size: Int): Array<FrameProperty?> = arrayOfNulls(size)
		}
	}
}
