/*
 * Wraps brightness, saturation and contrast as a property with the fixed key
 * "color_adjust_filter", turns them into a ColorAdjustFilter bound to this property's range, and
 * moves them through a Parcel as three floats followed by the id.
 */
package com.lordevio.ui.edit.player.property

import android.os.Parcel
import android.os.Parcelable
import com.lordevio.core.extensions.uniqueId
import com.lordevio.core.filter.filters.ColorAdjustFilter
import com.lordevio.core.filter.multi.FilterRange

class ColorAdjustProperty(
	var brightness: Float,
	var saturation: Float,
	var contrast: Float,
	id: String = uniqueId()
) : Property<String>("color_adjust_filter", 0f, 1f, id), Parcelable {

	/**
	 * Reads in exactly the order writeToParcel writes. Start and end are not stored, so a restored
	 * instance always covers 0 to 1.
	 */
	constructor(source: Parcel) : this(source.readFloat(), source.readFloat(), source.readFloat(), source.readString()!!)

	override fun copy() = ColorAdjustProperty(brightness, saturation, contrast, id)

	fun toRange() = FilterRange(filter(), this)

	/**
	 * Builds a new filter on every call, copying the current values at that moment.
	 */
	fun filter() = ColorAdjustFilter().apply {
		this.brightness = this@ColorAdjustProperty.brightness
		this.saturation = this@ColorAdjustProperty.saturation
		this.contrast = this@ColorAdjustProperty.contrast
	}

	override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
		writeFloat(brightness)
		writeFloat(saturation)
		writeFloat(contrast)
		writeString(id)
		Unit
	}

	override fun describeContents() = 0

	companion object {
		@JvmField
		val CREATOR = object : Parcelable.Creator<ColorAdjustProperty> {
			override fun createFromParcel(source: Parcel) = ColorAdjustProperty(source)

			override fun newArray(size: Int) = arrayOfNulls<ColorAdjustProperty>(size)
		}
	}
}
