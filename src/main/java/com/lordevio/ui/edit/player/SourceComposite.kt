/*
 * Models an edit timeline as an ordered list of clipped segments, each pointing at a source uri
 * with a start and end in milliseconds. Editing operations (cut, remove, move) work on a copy and
 * return the new composite, so callers swap in the result rather than mutating the one being
 * played. Positions are resolved by walking segment durations cumulatively from zero. optimize
 * merges contiguous pieces of the same uri back together, and createMediaSource turns the list
 * into one ExoPlayer source, clipping only the segments that are not full.
 */
package com.lordevio.ui.edit.player

import android.content.Context
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.google.android.exoplayer2.source.ClippingMediaSource
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import java.util.Collections
import kotlin.jvm.JvmField

data class SourceComposite(val segments: MutableList<Segment>) : Parcelable {

    constructor() : this(mutableListOf<Segment>())

    constructor(uri: Uri) : this(mutableListOf(Segment(Source(uri))))

    fun add(segment: Segment, index: Int) {
        segments.add(index, segment)
    }

    fun add(segment: Segment) {
        segments.add(segment)
    }

    fun duration(): Long {
        var total = 0L
        for (segment in segments) {
            total += segment.duration
        }
        return total
    }

    /**
     * Splits the segment containing positionMs into two at that point and returns the new
     * composite, or null when the position lies on a segment boundary or past the end. Example:
     * segments of 5000 and 3000 ms, the second starting at 2000; cutting at 6000 gives time 5000
     * and offset 2000 + 1000 = 3000, so the second becomes 2000–3000 and 3000–its end.
     */
    fun cut(positionMs: Long): SourceComposite? {
        var time = 0L
        for (segment in segments) {
            val segmentEnd = time + segment.duration

            if (time <= positionMs && segmentEnd >= positionMs) {
                // Cutting exactly at a boundary would create an empty segment, so that case yields
                // null.
                if (time != positionMs && segmentEnd != positionMs) {
                    val offset = segment.startMs + positionMs - time
                    val first = Segment(segment.source, segment.startMs, offset)
                    val second = Segment(segment.source, offset, segment.endMs)
                    val index = segments.indexOf(segment)

                    val composite = copy()
                    composite.segments.removeAt(index)
                    composite.segments.add(index, first)
                    composite.segments.add(index + 1, second)
                    return composite
                }
                return null
            }
            time = segmentEnd
        }
        return null
    }

    /**
     * A position on a boundary returns the earlier segment, since the first match wins; a position
     * beyond the total duration returns null.
     */
    fun findSegment(positionMs: Long): Segment? {
        var time = 0L
        for (segment in segments) {
            val segmentEnd = time + segment.duration

            if (time <= positionMs && segmentEnd >= positionMs) {
                return segment
            }
            time = segmentEnd
        }
        return null
    }

    fun remove(segment: Segment?): SourceComposite? {
        // Matches by equals, so with equal segments the first one is removed.
        val index = segments.indexOf(segment)
        if (index != -1) {
            return remove(index)
        }
        return null
    }

    fun remove(index: Int): SourceComposite {
        val composite = copy()
        composite.segments.removeAt(index)
        return composite
    }

    /**
     * Builds a new list holding each segment's copy(), so list changes on the result never reach
     * this composite.
     */
    fun copy() =
        copy(segments.map { it.copy() }.toMutableList())

    /**
     * Swaps the two entries rather than shifting the ones in between: moving 0 to 2 on [A, B, C]
     * gives [C, B, A].
     */
    fun move(from: Int, to: Int): SourceComposite {
        val composite = copy()
        Collections.swap(composite.segments, from, to)
        return composite
    }

    /**
     * Merges neighbours that share a uri and where one ends exactly where the next starts.
     * Example: [u 0–1000, u 1000–3000, v 0–500] becomes [u 0–3000, v 0–500].
     */
    fun optimize(): SourceComposite {
        if (segments.size > 1) {
            val newSegments = mutableListOf<Segment>()
            var uri = segments[0].source.uri
            var start = segments[0].startMs
            var end = segments[0].endMs

            // Runs one step past the last index; the null next on that step flushes the final
            // pending run into newSegments.
            for (i in 1..segments.size) {
                var next: Segment? = null

                if (i < segments.size) {
                    next = segments[i]
                }

                val empty = next == null

                if (!empty && uri == next!!.source.uri && end == next.startMs) {
                    end = next.endMs
                } else {
                    newSegments.add(Segment(Source(uri), start, end))
                    if (!empty) {
                        uri = next!!.source.uri
                        start = next.startMs
                        end = next.endMs
                    }
                }
            }
            return SourceComposite(newSegments)
        }
        return this
    }

    fun isSimple() = segments.size == 1 && segments[0].isFull

    fun isSingle() = segments.size == 1

    fun singleUri() = if (isSingle()) segments[0].source.uri else null

    fun createMediaSource(
        context: Context,
        agent: String,
        bandwidthMeter: DefaultBandwidthMeter
    ): MediaSource {
        // A single full-length segment needs no clipping or concatenation, so its plain source is
        // returned directly.
        if (isSimple()) {
            return ImplMediaSourceFactory(
                context, agent,
                bandwidthMeter, singleUri()!!
            ).createMediaSource()
        }

        val source = ConcatenatingMediaSource()
        for (segment in segments) {
            val uri = segment.source.uri
            var mediaSource: MediaSource = ImplMediaSourceFactory(
                context, agent,
                bandwidthMeter, uri
            ).createMediaSource()

            if (!segment.isFull) {
                // ClippingMediaSource expects microseconds
                val start = segment.startMs * 1000L
                val end = segment.endMs * 1000L
                // Example: a 1500–4000 ms segment becomes a clip from 1,500,000 to 4,000,000 µs.
                mediaSource = ClippingMediaSource(mediaSource, start, end)
            }
            source.addMediaSource(mediaSource)
        }
        return source
    }

    /**
     * Reads segments in the same typed-list form writeToParcel writes them; the two must stay in
     * step.
     */
    constructor(source: Parcel) : this(source.createTypedArrayList(Segment.CREATOR)!!)

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeTypedList(segments)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SourceComposite> =
            object : Parcelable.Creator<SourceComposite> {
                override fun createFromParcel(source: Parcel): SourceComposite = SourceComposite(
                    source
                )

                override fun newArray(size: Int): Array<SourceComposite?> = arrayOfNulls(size)
            }
    }
}
