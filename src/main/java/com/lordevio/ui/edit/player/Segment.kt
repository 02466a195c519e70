/*
 * A time range within a Source, in milliseconds, that can be passed as a Parcelable. The
 * one-argument constructor covers the whole source, and the Parcel constructor rebuilds what
 * writeToParcel writes.
 */
package com.lordevio.ui.edit.player

import android.os.Parcel
import android.os.Parcelable

data class Segment(val source: Source, val startMs: Long, val endMs: Long) : Parcelable {

    constructor(source: Source) : this(source, 0, source.duration)

    /**
     * Both values are fixed at construction. For example, start 1000 and end 4000 give a duration
     * of 3000.
     */
    val isFull = startMs == 0L && endMs == source.duration
    val duration = endMs - startMs

    /**
     * Reads in the same order that writeToParcel writes: source, then start, then end.
     */
    constructor(source: Parcel) : this(
        source.readParcelable(Source::class.java.classLoader)!!,
        source.readLong(),
        source.readLong()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(source, 0)
        dest.writeLong(startMs)
        dest.writeLong(endMs)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Segment> = object : Parcelable.Creator<Segment> {
            override fun createFromParcel(source: Parcel): Segment {
                return Segment(source)
            }

            override fun newArray(size: Int): Array<Segment?> {
                return arrayOfNulls(size)
            }
        }
    }
}
