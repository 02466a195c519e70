package com.lordevio.ui.edit.player

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.source.MediaSource
import com.lordevio.ui.edit.player.property.TrackProperty

/**
 * Plays one audio track.
 */
class TrackPlayer(context: Context, val track: TrackProperty) : SimplePlayer<Uri>(context) {

    init {
        volume = track.volume
        source = track.uri
    }

    override fun createFactory(): MediaSource? =
        source?.let { ImplMediaSourceFactory(context, agent, bandwidthMeter, it).createMediaSource() }

    override var currentPosition: Long
        get() = player.currentPosition
        set(value) {
            player.seekTo(value)
        }

    /**
     * Keeps only the part of the track before position (a fraction 0..1 of it).
     */
    fun cutTrack(position: Float) {
        cutFactor = position
    }
}
