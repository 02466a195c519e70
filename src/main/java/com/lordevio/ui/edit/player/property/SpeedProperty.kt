/*
 * Pairs a SpeedType with a speed value over a start..end range, defaulting to the full 0..1 seek
 * span. It parcels the type ordinal, value, bounds and id in that order.
 */
package com.lordevio.ui.edit.player.property

import android.os.Parcel
import android.os.Parcelable
import com.lordevio.core.extensions.uniqueId

class SpeedProperty(key: SpeedType, var value: Float, start: Float = Property.MIN_SEEK, end: Float = Property.MAX_SEEK, id: String = uniqueId()) :
	Property<SpeedType>(key, start, end, id = id), Parcelable {

	/**
	 * Parcel reads are sequential, so these named arguments must be read in the same order that
	 * writeToParcel writes them.
	 */
	constructor(source: Parcel) : this(
		key = SpeedType.values()[source.readInt()],
		value = source.readFloat(),
		start = source.readFloat(),
		end = source.readFloat(),
		id = source.readString()!!
	)

	override fun copy() = SpeedProperty(key, value, start, end, id)

	// Negative values stand for slow motion: -n means 1/n speed
	fun speed(): Float = if (value > 0) value else 1F / -value

	/**
	 * The value is written raw, so the negative slow-motion form survives the round trip; speed()
	 * converts it, for example -4 gives 0.25 and 2 gives 2.
	 */
	override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
		writeInt(key.ordinal)
		writeFloat(value)
		writeFloat(start)
		writeFloat(end)
		writeString(id)
		Unit
	}

	override fun describeContents() = 0

	companion object {
		@JvmField
		val CREATOR = object : Parcelable.Creator<SpeedProperty> {
			override fun createFromParcel(parcel: Parcel): SpeedProperty = SpeedProperty(parcel)

			override fun newArray(size: Int): Array<SpeedProperty?> {
				return arrayOfNulls(size)
			}
		}
	}
}
