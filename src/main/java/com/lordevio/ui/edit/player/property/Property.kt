package com.lordevio.ui.edit.player.property

import android.os.Parcelable

/**
 * [Property] saves property of filter in range (start..end) where
 * [start] and [end] [Property.MAX_RANGE] = 1
 */
abstract class Property<T>(val key: T, var start: Float = MIN_SEEK, open var end: Float = MIN_SEEK, val id: String) :
	Parcelable {

	/**
	 * This is open, so a subclass that overrides it makes its instances unequal to otherwise
	 * matching ones with the default.
	 */
	open val maxRange: Float = MAX_RANGE

	/**
	 * Implementations keep the same id, so a fresh copy equals its source until its range changes.
	 */
	abstract fun copy(): Property<T>

	/**
	 * Check if this property overlaps the start of [cross]
	 */
	fun crossedInStart(cross: Property<*>) = end > cross.start && end < cross.end && start <= cross.start

	/**
	 * Check if this property overlaps the end of [cross]
	 */
	fun crossedInEnd(cross: Property<*>) = start > cross.start && start < cross.end && end >= cross.end

	/**
	 * Check if another property is near to start of this property
	 */
	fun isNearStart(other: Property<*>) = start == other.end || other.start == end

	/**
	 * Check if another property is near to end of this property
	 */
	private fun isNearEnd(other: Property<*>) = end == other.start || other.end == start

	/**
	 * Check if another property has the same key
	 */
	private fun isSame(other: Property<*>) = key == other.key

	/**
	 * Check if this property can merge to one with another
	 */
	fun canMergeInOne(other: Property<*>) = isSame(other)
			&& (isNearStart(other)
			|| isNearEnd(other)
			|| crossedInStart(other)
			|| crossedInEnd(other)
			|| insideIn(other)
			|| other.insideIn(this))

	/**
	 * Check if property covers the whole range
	 */
	fun isFull() = start == 0f && end == 1f

	/**
	 * Check if this property contains another
	 */
	fun contain(other: Property<*>) = start < other.start && other.end < end

	/**
	 * Check if this property lies inside another
	 */
	fun insideIn(other: Property<*>) = start >= other.start && end <= other.end

	/**
	 * Check if seek position is in range of this property
	 */
	fun isIn(value: Float) = value in start..end

	/**
	 * Only key, start, end, maxRange and id are compared. Subclass fields such as brightness,
	 * speed value or the move transform play no part.
	 */
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is Property<*>) return false

		if (key != other.key) return false
		if (start != other.start) return false
		if (end != other.end) return false
		if (maxRange != other.maxRange) return false
		if (id != other.id) return false

		return true
	}

	/**
	 * Uses the same fields as equals, so equal properties hash alike. The key may be null because
	 * T is unbounded.
	 */
	override fun hashCode(): Int {
		var result = key?.hashCode() ?: 0
		result = 31 * result + start.hashCode()
		result = 31 * result + end.hashCode()
		result = 31 * result + maxRange.hashCode()
		result = 31 * result + id.hashCode()
		return result
	}

	/**
	 * Seek positions are fractions of the whole timeline. For example, start 0.25 and end 0.5
	 * cover the second quarter, and isFull needs exactly 0 and 1.
	 */
	companion object {
		/** Start seek */
		const val MIN_SEEK = 0f

		/** End seek */
		const val MAX_SEEK = 1f

		/** Max value for range */
		const val MAX_RANGE = 1f
	}
}
