package com.lordevio.ui.edit.player.property

import android.os.Parcel
import android.os.Parcelable
import com.lordevio.core.filter.GlFilter
import com.lordevio.core.filter.multi.FilterRange

/**
 * A copy of every property, so later edits of the list's items leave these alone.
 */
fun copy(list: List<Property<*>>): List<Property<*>> = list.map { it.copy() }

@JvmName("copyList")
fun List<Property<*>>.copy(): List<Property<*>> = copy(this)

fun List<Property<*>>.toTrackProperties(): List<TrackProperty> = filterIsInstance<TrackProperty>()

fun List<Property<*>>.toMoveProperties(): List<MoveProperty<*>> = filterIsInstance<MoveProperty<*>>()

/**
 * The GL range of a property that draws on the picture; null for tracks and speed ranges.
 */
fun Property<*>.toRange(): FilterRange? = when (this) {
    is FilterProperty -> toRange()
    is FrameProperty -> toRange()
    is ColorAdjustProperty -> toRange()
    is TextProperty -> toRange()
    is StickerProperty -> toRange()
    is WatermarkProperty -> toRange()
    else -> null
}

/**
 * A preview filter of the list's drawing properties, set to timeSec seconds of a video of
 * durationMs.
 */
fun List<Property<*>>.toFilter(durationMs: Long, timeSec: Float): GlFilter? =
    PreviewFilter(mapNotNull { it.toRange() }, durationMs).apply { setTime(timeSec) }

/**
 * Each step is written as its size, then each property as a parcelable with its class name, so
 * every kind of property reads back as itself.
 */
fun writeHistory(parcel: Parcel, steps: List<List<Property<*>>>) {
    parcel.writeInt(steps.size)
    steps.forEach { step ->
        parcel.writeInt(step.size)
        step.forEach { parcel.writeParcelable(it, 0) }
    }
}

fun readHistory(parcel: Parcel): List<List<Property<*>>> {
    val loader = Property::class.java.classLoader
    return List(parcel.readInt()) {
        List(parcel.readInt()) { parcel.readParcelable<Parcelable>(loader) as Property<*> }
    }
}
