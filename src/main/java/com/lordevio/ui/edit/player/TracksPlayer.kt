package com.lordevio.ui.edit.player

import android.content.Context
import com.lordevio.ui.edit.player.property.TrackProperty

/**
 * Plays the added audio tracks along with the video. A track sounds while the video position lies
 * between its start and end; trackStart is where it begins inside the track.
 */
class TracksPlayer(private val context: Context) {

    private var players: List<TrackPlayer> = emptyList()
    private var muted = false

    var tracks: List<TrackProperty> = emptyList()
        set(value) {
            field = value
            players.forEach { it.stop() }
            players = value.map { TrackPlayer(context, it) }
        }

    fun hasPlayers() = players.isNotEmpty()

    fun recordMute() {
        muted = true
        pause()
    }

    fun restoreMute() {
        muted = false
    }

    fun interval(value: Float, player: BasePlayer<*>) {
        players.forEach { trackPlayer ->
            val track = trackPlayer.track
            if (!muted && player.playWhenReady && value >= track.start && value <= track.end) {
                if (!trackPlayer.playWhenReady) {
                    trackPlayer.seek = track.trackStart + (value - track.start) / track.scaleVideo
                    trackPlayer.play()
                }
            } else if (trackPlayer.playWhenReady) {
                trackPlayer.pause()
            }
        }
    }

    fun pause() {
        players.forEach { it.pause() }
    }

    fun stop() {
        players.forEach { it.stop() }
        players = emptyList()
    }
}
