/*
 * Holds one command's outcome: its id, whether it succeeded, optional output text and a string
 * resource for the error. It is Parcelable, so writeToParcel and the Parcel constructor must keep
 * the same field order.
 */
package com.lordevio.core.ffmpeg.entity

import android.os.Parcel
import android.os.Parcelable

class State(
        val id: Long,
        val success: Boolean,
        val output: String?,
        val errorMessage: Int
) : Parcelable {

    /**
     * Reads the fields in the exact order writeToParcel writes them; success travels as an int,
     * with 1 meaning true.
     */
    constructor(source: Parcel) : this(source.readLong(), 1 == source.readInt(), source.readString(), source.readInt())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeInt(if (success) 1 else 0)
        dest.writeString(output)
        dest.writeInt(errorMessage)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<State> = object : Parcelable.Creator<State> {
            override fun createFromParcel(source: Parcel): State = State(source)
            override fun newArray(size: Int): Array<State?> = arrayOfNulls(size)
        }
    }
}
