/*
 * Bundles every edit to apply during processing: an optional color adjustment, lists of filter,
 * frame, track, text and sticker properties, watermark and mute flags, and the surface size. The
 * secondary constructor sorts a mixed property list into the typed lists. hasGlFilters, allFilters
 * and canSkip then query that split, and the whole bundle travels through a Parcel in a fixed
 * field order.
 */
package com.lordevio.ui.edit.player.property

import android.os.Parcel
import android.os.Parcelable

class ToolsProcessingData(
    private val colorAdjust: ColorAdjustProperty? = null,
    val filters: List<FilterProperty> = emptyList(),
    val frames: List<FrameProperty> = emptyList(),
    val tracks: List<TrackProperty> = emptyList(),
    val texts: List<TextProperty> = emptyList(),
    val stickers: List<StickerProperty> = emptyList(),
    val watermark: Boolean = true,
    val mute: Boolean = false,
    val surfaceWidth: Int,
    val surfaceHeight: Int
) : Parcelable {

    /**
     * Sorts the properties by runtime type with filterIsInstance. A property that matches none of
     * the five listed types is dropped.
     */
    constructor(
        colorAdjust: ColorAdjustProperty?,
        properties: List<Property<*>>,
        watermark: Boolean,
        mute: Boolean,
        width: Int,
        height: Int
    ) : this(
        colorAdjust,
        properties.filterIsInstance<FilterProperty>(),
        properties.filterIsInstance<FrameProperty>(),
        properties.filterIsInstance<TrackProperty>(),
        properties.filterIsInstance<TextProperty>(),
        properties.filterIsInstance<StickerProperty>(),
        watermark,
        mute,
        width,
        height
    )

    /**
     * Tracks and mute are left out here, as they are in allFilters. With every list empty but
     * watermark true, which is the default, this still returns true.
     */
    fun hasGlFilters(): Boolean = colorAdjust != null || has(filters) || has(frames) ||
            has(texts) || has(stickers) || watermark

    fun allFilters(): List<Property<*>> = mutableListOf<Property<*>>().apply {
        colorAdjust?.let { add(it) }
        addAll(filters)
        addAll(frames)
        addAll(texts)
        addAll(stickers)
        // A new WatermarkProperty is added last on each call.
        if (watermark) add(WatermarkProperty())
    }.toList()

    /**
     * Unlike hasGlFilters, this also counts tracks and mute. With the defaults, watermark true
     * makes it false. It returns true only when everything is absent or empty and both watermark
     * and mute are false.
     */
    fun canSkip(): Boolean =
        colorAdjust == null && filters.isEmpty() && frames.isEmpty() && tracks.isEmpty() &&
                texts.isEmpty() && stickers.isEmpty() && !watermark && !mute

    private fun <T> has(list: List<Property<T>>) = list.isNotEmpty()

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // colorAdjust may be null. writeParcelable records the null, so readParcelable returns
        // null again.
        writeParcelable(colorAdjust, 0)
        writeTypedList(filters)
        writeTypedList(frames)
        writeTypedList(tracks)
        writeTypedList(texts)
        writeTypedList(stickers)
        writeInt(if (watermark) 1 else 0)
        writeInt(if (mute) 1 else 0)
        writeInt(surfaceWidth)
        writeInt(surfaceHeight)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ToolsProcessingData> {
            override fun createFromParcel(source: Parcel): ToolsProcessingData =
                ToolsProcessingData(source)

            override fun newArray(size: Int): Array<ToolsProcessingData?> = arrayOfNulls(size)
        }
    }

    /**
     * Reads fields in the order writeToParcel writes them. The typed lists are never written as
     * null, so the non-null assertions hold for data written by this class.
     */
    constructor(source: Parcel) : this(
        source.readParcelable<ColorAdjustProperty>(ColorAdjustProperty::class.java.classLoader),
        source.createTypedArrayList(FilterProperty.CREATOR)!!,
        source.createTypedArrayList(FrameProperty.CREATOR)!!,
        source.createTypedArrayList(TrackProperty.CREATOR)!!,
        source.createTypedArrayList(TextProperty.CREATOR)!!,
        source.createTypedArrayList(StickerProperty.CREATOR)!!,
        1 == source.readInt(),
        1 == source.readInt(),
        source.readInt(),
        source.readInt()
    )
}
