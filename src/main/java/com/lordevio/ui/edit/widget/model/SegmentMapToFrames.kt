/*
 * Lays out a composite's non-empty segments as pixel-positioned frame models for a timeline strip.
 * frames() cuts each segment into slices on the frameDuration grid, sizes each slice by its share
 * of a frame, and keeps a running millisecond total so times stay continuous across segments.
 * segments() makes one fixed-width model per segment instead. Spacing is added only when
 * withSpacing is true, and each find range reaches left into that spacing so hit tests also cover
 * the gaps.
 */
package com.lordevio.ui.edit.widget.model

import android.content.Context
import com.lordevio.ui.base.extensions.dimenInt
import com.lordevio.ui.edit.player.Segment
import com.lordevio.ui.edit.player.SourceComposite
import stop.motion.app.R

class SegmentMapToFrames(context: Context, withSpacing: Boolean) {
  private val frameSize = dimenInt(context, R.dimen.edit_frame_size)
  private val frameSpace = if (withSpacing) dimenInt(context, R.dimen.edit_frame_spacing) else 0
  private val segmentSpace = if (withSpacing) dimenInt(context, R.dimen.edit_segment_spacing) else 0

  fun frames(sourceComposite: SourceComposite, frameDuration: Long): List<FrameModelView> {
    var durationMs = 0L
    val segmentsMapDurationMs = mutableMapOf<Int, Long>()
    val frames = mutableListOf<FrameModelView>()
    var px = 0
    sourceComposite
      .segments
      .filter { it.duration != 0L }
      .forEachIndexed { segmentIndex, segment ->

        val frameCount = count(segment, frameDuration)
        // Spacing goes before every segment but the first, so the first frame starts at pixel 0.
        if (segmentIndex != 0) px += frameSpace
        for (frameIndex in 0 until frameCount) {

          // Rounds start down to the frame grid. With 1000 ms frames and a 1500..3200 segment, that
          // gives 1000.
          val start = segment.startMs - segment.startMs % frameDuration

          // Thumbnail time is in microseconds: the first slice uses the segment's exact start,
          // later slices use grid boundaries.
          val frameStart = if (frameIndex == 0) segment.startMs * 1000 else (start + frameIndex * frameDuration) * 1000
          val lastFrame = frameIndex == frameCount - 1
          // With 1000 ms frames and a 1500..3200 segment, the three slices last 500, 1000 and 200
          // ms.
          val duration = when {
            segment.duration <= frameDuration -> segment.duration
            frameIndex == 0 -> start + frameDuration - segment.startMs
            lastFrame -> segment.endMs - (start + frameIndex * frameDuration)
            else -> frameDuration
          }

          // A segment no longer than one frame gets a full frameSize slot; otherwise the width
          // scales with duration, so 500 ms at frameSize 100 gives 50 px.
          val frameWidth: Int = if (segment.duration <= frameDuration) frameSize else {
            val frameScale = duration / frameDuration.toFloat()
            (frameSize * frameScale).toInt()
          }
          val startPx = px
          px += frameWidth
          val startPxFind = startPx - frameSpace

          // Frame times are relative to the segment's source, offset by the duration of the previous segments
          val startFindMs = segment.startMs + durationMs - segmentsMapDurationMs.getOrDefault(segmentIndex - 1, 0L)
          durationMs += duration

          // Subtracting the previous segment's stored total leaves only the time used inside this
          // segment, so consecutive slices share their boundary milliseconds.
          val endFindMs = segment.startMs + durationMs - segmentsMapDurationMs.getOrDefault(segmentIndex - 1, 0L)

          frames.add(
            FrameModelView(
              frameUri = segment.source.uri,
              uriUs = frameStart,
              uriWidth = frameSize,
              startPx = startPx,
              endPx = px,
              startFindPx = startPxFind,
              endFindPx = px,
              startMs = startFindMs,
              endMs = endFindMs,
              startMsInSegment = durationMs - duration,
              endMsInSegment = durationMs,
              isLast = lastFrame,
              isSegmentFrame = false
            )
          )
        }

        // The map is keyed by the index after filtering, and the next segment reads this entry to
        // rebase its times.
        segmentsMapDurationMs[segmentIndex] = durationMs
      }
    return frames
  }

  /**
   * Counts the grid cells a segment touches: for 1500..3200 with 1000 ms frames, start 1000 and
   * end 4000 give 3.
   */
  private fun count(item: Segment, frameDuration: Long): Int {
    if (item.duration == 0L) return 0
    if (item.duration <= frameDuration) return 1
    val start = item.startMs - item.startMs % frameDuration
    // An end already on the grid still moves up a whole frame, so 3000 becomes 4000; the end check
    // below then takes that cell back off.
    val end = item.endMs + ((frameDuration - item.endMs % frameDuration))
    var count = ((end - start) / frameDuration)
    if (start + frameDuration == item.startMs) count--
    if (end - frameDuration == item.endMs) count--
    return count.toInt()
  }

  /**
   * Builds one model of width frameSize per non-empty segment, with the source times and running
   * in-composite times.
   */
  fun segments(sourceComposite: SourceComposite): List<FrameModelView> {
    val segments = sourceComposite.segments.filter { it.duration != 0L }
    var segmentDurationMs = 0L
    var px = 0
    return segments.mapIndexed { index, segment ->
      val startUs = segment.startMs * 1000

      val startPx = px
      // endPx is inclusive, so the next segment starts at endPx + segmentSpace + 1.
      val endPx = startPx + frameSize - 1

      // Every segment except the last one ends one millisecond later
      val hasNextSegment = segments.size > 1 && index < segments.size - 1
      val newSegmentDuration = segmentDurationMs + segment.duration + if (hasNextSegment) 1 else 0

      FrameModelView(
        frameUri = segment.source.uri,

        uriUs = startUs,
        uriWidth = frameSize,

        startMs = segment.startMs,
        endMs = segment.endMs,
        startMsInSegment = segmentDurationMs,
        endMsInSegment = newSegmentDuration,

        startPx = startPx,
        endPx = endPx,

        startFindPx = startPx - segmentSpace,
        endFindPx = endPx,

        isSegmentFrame = true,
        isLast = true
      )
        .also {
          px = endPx + segmentSpace + 1
          // The running total leaves out the extra millisecond, so each next segment starts at the
          // plain sum of the earlier durations.
          segmentDurationMs += segment.duration
        }
    }
  }

}
