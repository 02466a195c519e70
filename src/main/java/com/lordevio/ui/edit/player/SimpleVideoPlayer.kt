package com.lordevio.ui.edit.player

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.MediaSource

/**
 * Plays a SourceComposite. Positions run over all its segments one after another, the way the
 * timelines show them.
 */
class SimpleVideoPlayer(context: Context) : SimplePlayer<SourceComposite>(context) {

    private val window = Timeline.Window()

    val interval = ProgressIntervalHandler(this)

    /** Plays each speed range at its speed. */
    val modifier = SpeedModifier(this)

    /** The added audio tracks, played in step with the video. */
    val tracksPlayer = TracksPlayer(context)

    var mute: Boolean = false
        set(value) {
            field = value
            volume = if (value) 0f else 1f
        }

    override fun createFactory(): MediaSource? = source?.createMediaSource(context, agent, bandwidthMeter)

    fun setSource(uri: Uri?) {
        source = uri?.let { SourceComposite(it) }
    }

    override var currentPosition: Long
        get() = windowStart(player.currentWindowIndex) + player.currentPosition
        set(value) {
            seekTo(value)
        }

    override var seek: Float
        get() = if (duration > 0) currentPosition.toFloat() / duration else 0f
        set(value) {
            currentPosition = (duration * value.coerceIn(0f, 1f)).toLong()
        }

    /**
     * Silences the video while a voice is recorded over it.
     */
    fun recordMute() {
        volume = 0f
    }

    fun restoreMute() {
        volume = if (mute) 0f else 1f
    }

    /**
     * After a jump of the video the tracks are paused, so the next tick starts them at the new
     * place.
     */
    fun updateTracksSeek() {
        tracksPlayer.pause()
    }

    override fun pause() {
        super.pause()
        tracksPlayer.pause()
    }

    override fun stop() {
        tracksPlayer.stop()
        super.stop()
    }

    private fun windowDuration(index: Int): Long =
        player.currentTimeline.getWindow(index, window).durationMs.coerceAtLeast(0L)

    private fun windowStart(index: Int): Long {
        var start = 0L
        val count = player.currentTimeline.windowCount
        for (i in 0 until minOf(index, count)) start += windowDuration(i)
        return start
    }

    /** The windows are the source's segments, known before the player has prepared them. */
    private fun seekTo(positionMs: Long) {
        val segments = source?.segments.orEmpty()
        val count = segments.size
        var start = 0L
        for (i in 0 until count) {
            val duration = segments[i].duration
            if (positionMs < start + duration || i == count - 1) {
                player.seekTo(i, (positionMs - start).coerceAtLeast(0L))
                return
            }
            start += duration
        }
        player.seekTo(positionMs.coerceAtLeast(0L))
    }
}
