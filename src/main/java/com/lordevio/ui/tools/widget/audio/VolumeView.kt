/*
 * Volume panel built around a CommonSeekView: each seek updates a percentage label, sets that
 * volume on a preview TrackPlayer and plays it. bind pauses the main player and creates the
 * preview player. release, also reached through hide, frees that player and switches the main
 * player's play toggle back on, after which seeks update only the label. getVolume and setVolume
 * read and write the seek value directly.
 */
package com.lordevio.ui.tools.widget.audio

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.lordevio.ui.edit.player.PlayerStates
import com.lordevio.ui.edit.player.property.TrackProperty
import com.lordevio.ui.tools.adjust.CommonSeekView

import h6.PlayerView
import h6.TrackPlayer

import lf.ViewIds

import stop.motion.app.R

class VolumeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), PlayerStates.Listener<Uri> {

    var trackPlayer: TrackPlayer? = null
    var playerView: PlayerView? = null
    /**
     * Declared before init so it already holds 1 when setupSeekListener reads it; it is also the
     * fallback for a null setVolume.
     */
    var defaultVolume = 1f

    init {
        inflate(context, R.layout.layout_change_music_volume, this)
        setupSeekListener()
    }

    @SuppressLint("SetTextI18n")
    private fun setupSeekListener() {
        findViewById<CommonSeekView>(ViewIds.vSeek).value = defaultVolume
        findViewById<CommonSeekView>(ViewIds.vSeek).setOnSeekListener { position ->
            findViewById<TextView>(ViewIds.vSeekValue).text =  (100 * position).toInt().toString() + "%"
            // trackPlayer is null before bind and after release, so these calls are skipped then.
            trackPlayer?.setVolume(position)
            trackPlayer?.play(true)
        }
    }

    fun hide() {
        release()
    }

    @SuppressLint("SetTextI18n")
    fun bind(context: Context, track: TrackProperty, player: PlayerView) {
        playerView = player
        playerView?.run {
            getPlayer()?.pause()
        }
        // Each bind creates a fresh player and registers this view as its listener.
        trackPlayer = TrackPlayer(context, track)
        trackPlayer?.addListener(this)
    }

    fun release() {
        playerView?.setOffTogglePlay(false)
        // The player is released, the listener removed and the reference dropped, so later seeks
        // skip playback.
        trackPlayer?.release()
        trackPlayer?.removeListener(this)
        trackPlayer = null
    }

    /**
     * Both listener callbacks do nothing.
     */
    override fun onPlayerStateChanged(state: PlayerStates.PlaybackState, uri: Uri?, isPlaying: Boolean) {
    }

    override fun onError(e: Exception?) = Unit

    fun getVolume(): Float = findViewById<CommonSeekView>(ViewIds.vSeek).value

    fun setVolume(value: Float?) {
        findViewById<CommonSeekView>(ViewIds.vSeek).value = value ?: defaultVolume
    }
}
