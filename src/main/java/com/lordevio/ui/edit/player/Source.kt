/*
 * Identifies a media item by its Uri and, on creation, reads its path and its duration in
 * milliseconds through Media.duration. Only the Uri goes into a Parcel, so a restored Source works
 * out both values again.
 */
package com.lordevio.ui.edit.player

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.lordevio.core.extensions.Media
import com.lordevio.ui.App

data class Source(val uri: Uri) : Parcelable {

    constructor(source: Parcel) : this(source.readParcelable(Uri::class.java.classLoader)!!)

    val path = uri.path
    /**
     * This runs on every construction, including unparcelling, and needs App.context() to be
     * available.
     */
    val duration = Media.duration(App.context(), uri, 0)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(uri, 0)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Source> = object : Parcelable.Creator<Source> {
            override fun createFromParcel(source: Parcel): Source {
                return Source(source)
            }

            override fun newArray(size: Int): Array<Source?> {
                return arrayOfNulls(size)
            }
        }
    }
}
