/*
 * Describes an audio track placed on the video timeline, with start, end and maxRange as fractions
 * of the video's length, plus scale, volume and trackStart. The new factory derives these
 * fractions from the track's and the video's durations. Both copy and the Parcel round trip carry
 * every field, including id.
 */
package com.lordevio.ui.edit.player.property

import android.content.Context
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.lordevio.core.extensions.Media
import com.lordevio.core.extensions.uniqueId
import kotlin.math.min

class TrackProperty(
        var uri: Uri,
        val name: String,
        start: Float = 0f,
        end: Float = 1f,
        override val maxRange: Float = 1f,
        val isRecord: Boolean = false,
        var scaleVideo: Float = 1f,
        var trackStart: Float = start,
        var volume: Float = 1f,
        id: String = uniqueId()
) : Property<String>(KEY, start, end, id), Parcelable {

    companion object {
        private const val KEY = "Track"

        fun new(context: Context, uri: Uri, durationVideo: Long, start: Float,
                duration: Long = 0, isRecord: Boolean = false): TrackProperty {
            // Recorded tracks get an empty name; imported ones take the name Media.trackName reads
            // from the uri.
            val name = if (isRecord) "" else Media.trackName(context, uri)
            val trackDuration = Media.duration(context, uri)
            // This is the track's length relative to the video and can exceed 1. For example, a
            // 30000 ms track on a 60000 ms video gives 0.5.
            val scale = trackDuration.toFloat() / durationVideo
            // Recorded tracks use the requested duration, imported ones their own length capped to the video
            val length = if (isRecord) duration / durationVideo.toFloat() else if (trackDuration < durationVideo) trackDuration.toFloat() / durationVideo.toFloat() else 1f
            // The end is capped at the video's end while maxRange keeps the full length. For
            // example, start 0.8 with length 0.5 gives end 1f and maxRange 0.5.
            val end = min(1f, start + length)

            // Passes trackStart 0 and leaves volume at 1 and a fresh uniqueId.
            return TrackProperty(uri, name, start, end, length, isRecord, scale, 0f)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<TrackProperty> {
            override fun createFromParcel(source: Parcel): TrackProperty = TrackProperty(source)
            override fun newArray(size: Int): Array<TrackProperty?> = arrayOfNulls(size)
        }
    }

    /**
     * Keeps the same id, so UndoManager's id matching treats the copy as the same track.
     */
    override fun copy(): TrackProperty = TrackProperty(uri, name, start, end, maxRange, isRecord, scaleVideo, trackStart, volume, id)

    /**
     * Reads fields in exactly the order writeToParcel writes them, with isRecord sent as int 1 or
     * 0. Changing one order without the other swaps or corrupts values.
     */
    constructor(source: Parcel) : this(
            source.readParcelable<Uri>(Uri::class.java.classLoader)!!,
            source.readString()!!,
            source.readFloat(),
            source.readFloat(),
            source.readFloat(),
            1 == source.readInt(),
            source.readFloat(),
            source.readFloat(),
            source.readFloat(),
            source.readString()!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeParcelable(uri, 0)
        writeString(name)
        writeFloat(start)
        writeFloat(end)
        writeFloat(maxRange)
        writeInt((if (isRecord) 1 else 0))
        writeFloat(scaleVideo)
        writeFloat(trackStart)
        writeFloat(volume)
        writeString(id)
    }

    override fun describeContents() = 0
}
