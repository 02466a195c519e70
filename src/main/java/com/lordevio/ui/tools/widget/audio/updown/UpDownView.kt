/*
 * Hosts an audio track's fade-in and fade-out editor: it inflates a layout with two toggle buttons
 * and an UpDownRangeView, binds them to a TrackProperty and a player session, and drives playback
 * volume from the range view's bounds. bind maps the track onto a 0..1 window of player time
 * (startTrack to endTrack), and all later seeks and progress fractions convert through that
 * window. On each playback tick, onPlaybackProgress keeps the player inside the selected range and
 * ramps the volume up or down across it. Toggling a fade flips a flag on the range view, pauses
 * playback and swaps the matching icon.
 */
package com.lordevio.ui.tools.widget.audio.updown

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import com.lordevio.ui.edit.player.property.TrackProperty
import h6.Playback
import h6.PlayerSession
import lf.ViewIds
import stop.motion.app.R
import u3.ImageUtils
import u3.WaveformCache
import y7.AudioTrackView

class UpDownView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AudioTrackView(context, attrs, defStyleAttr) {
    var startTrack = 0f
    var endTrack = 0f

    init {
        View.inflate(context, R.layout.layout_up_down, this)
        findViewById<LinearLayout>(ViewIds.fadeInButton).setOnClickListener { onFadeInClick() }
        findViewById<LinearLayout>(ViewIds.fadeOutButton).setOnClickListener { onFadeOutClick() }
    }

    /**
     * The flag is inverted in place; the icon update that follows reads the new value and also
     * pauses playback.
     */
    private fun onFadeInClick() {
        findViewById<UpDownRangeView>(ViewIds.trackUpDown)?.hasStartVolume = !(findViewById<UpDownRangeView>(ViewIds.trackUpDown)?.hasStartVolume ?: true)
        updateUpIcon()
    }

    private fun onFadeOutClick() {
        findViewById<UpDownRangeView>(ViewIds.trackUpDown)?.hasEndVolume = !(findViewById<UpDownRangeView>(ViewIds.trackUpDown)?.hasEndVolume ?: true)
        updateDownIcon()
    }

    private fun updateDownIcon() {
        trackPlayer?.setPlaying(false)
        // The inverted icon is shown while the fade-out flag is set, and the plain icon otherwise.
        if (findViewById<UpDownRangeView>(ViewIds.trackUpDown)?.hasEndVolume == true) ImageUtils.setImage(findViewById<AppCompatImageView>(ViewIds.picDown), R.drawable.ic_music_down_invert) else ImageUtils.setImage(findViewById<AppCompatImageView>(ViewIds.picDown), R.drawable.ic_music_down)
    }

    private fun updateUpIcon() {
        trackPlayer?.setPlaying(false)
        if (findViewById<UpDownRangeView>(ViewIds.trackUpDown)?.hasStartVolume == true) ImageUtils.setImage(findViewById<AppCompatImageView>(ViewIds.picUp), R.drawable.ic_music_up_invert) else ImageUtils.setImage(findViewById<AppCompatImageView>(ViewIds.picUp), R.drawable.ic_music_up)
    }

    @SuppressLint("SetTextI18n")
    override fun bind(context: Context, track: TrackProperty, player: PlayerSession) {
        super.bind(context, track, player)
        findViewById<UpDownRangeView>(ViewIds.trackUpDown).setUri(track.uri)
        findViewById<UpDownRangeView>(ViewIds.trackUpDown).min = 0.0f
        findViewById<UpDownRangeView>(ViewIds.trackUpDown).max = 0.45f
        startTrack = track.startOffset
        // The end is the offset plus the trimmed length scaled by speed, capped at 1, e.g. offset
        // 0.2, positions 0.2 to 0.6 and speed 2 give 0.2 + 0.4 / 2 = 0.4.
        endTrack = Math.min(track.startOffset + (track.endPosition - track.startPosition) / track.speed, 1.0f)
        findViewById<UpDownRangeView>(ViewIds.trackUpDown).setOnRangeListener(this)
        updateUpIcon()
        updateDownIcon()
        findViewById<UpDownRangeView>(ViewIds.trackUpDown).setProgress(0f)
        trackPlayer?.seekTo(startTrack)

        WaveformCache.preload(context, track.uri)

        // Maps a range-view fraction back to player time, e.g. with startTrack 0.2 and endTrack
        // 0.4, a fraction of 0.5 seeks to 0.3.
        findViewById<UpDownRangeView>(ViewIds.trackUpDown).setOnProgressListener { trackPlayer?.seekTo(startTrack + it * (endTrack - startTrack)) }
    }

    fun applyTrackRange(track: TrackProperty) {
        findViewById<UpDownRangeView>(ViewIds.trackUpDown).setRange(track.minValue, track.maxValue)
    }

    override fun onPlaybackProgress(f: Float) {
        val trackPlayer: Playback = this.trackPlayer ?: return
        val fraction = toTrackFraction(trackPlayer)
        findViewById<UpDownRangeView>(ViewIds.trackUpDown).setProgress(fraction)
        // When lastChange is 0, the first bounds apply and volume rises from the start of the
        // window, e.g. endBound 0.3 and fraction 0.15 give volume 0.5; outside the bounds playback
        // jumps back just past startTrack.
        if (findViewById<UpDownRangeView>(ViewIds.trackUpDown).lastChange == 0) {
            if (fraction < findViewById<UpDownRangeView>(ViewIds.trackUpDown).startBound() || fraction > findViewById<UpDownRangeView>(ViewIds.trackUpDown).endBound()) {
                trackPlayer.seekTo(startTrack + 0.001f)
                return
            }
            this.trackPlayer?.setVolume(fraction / findViewById<UpDownRangeView>(ViewIds.trackUpDown).endBound())
        } else if (fraction < findViewById<UpDownRangeView>(ViewIds.trackUpDown).startBound(1) || fraction > findViewById<UpDownRangeView>(ViewIds.trackUpDown).endBound(1)) {
            trackPlayer.seekTo(startTrack + findViewById<UpDownRangeView>(ViewIds.trackUpDown).startBound(1) * (endTrack - startTrack) + 0.001f)
            return
        } else {
            // Volume falls linearly from 1 to 0 across the range, e.g. bounds 0.6 to 0.9 and
            // fraction 0.75 give 1 - 0.15 / 0.3 = 0.5.
            this.trackPlayer?.setVolume(1.0f - (fraction - findViewById<UpDownRangeView>(ViewIds.trackUpDown).startBound(1)) / (findViewById<UpDownRangeView>(ViewIds.trackUpDown).endBound(1) - findViewById<UpDownRangeView>(ViewIds.trackUpDown).startBound(1)))
        }
    }

    /**
     * Rescales the player position into the 0..1 window set in bind, e.g. position 0.3 with window
     * 0.2 to 0.4 gives 0.5.
     */
    fun toTrackFraction(player: Playback) =
            (player.position() - startTrack) / (endTrack - startTrack)

    /**
     * Player errors are ignored by this view.
     */
    override fun onError(e: Exception?) = Unit

    fun getFadeIn() = findViewById<UpDownRangeView>(ViewIds.trackUpDown).fadeIn
    fun getFadeOut() = findViewById<UpDownRangeView>(ViewIds.trackUpDown).fadeOut
}
