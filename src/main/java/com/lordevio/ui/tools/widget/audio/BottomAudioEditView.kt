/*
 * Bottom sheet panel for trimming an audio track and setting its volume while the main video
 * player stays paused. expand(context, track, player) builds a TrackPlayer for the track,
 * registers this view as its listener and as an interval listener on the main player's interval
 * handler, and fills the range view, name, duration and volume controls. While the panel is open,
 * interval ticks copy the track's seek into the range view and jump back to the cut start once
 * playback leaves the range. Range drags pause playback and then restore it. collapse() reports
 * changed values through trackEditingListener and then release() detaches everything, so expand
 * must run first for anything to be reported.
 */
package com.lordevio.ui.tools.widget.audio

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.widget.SeekBar
import com.lordevio.core.extensions.Media
import com.lordevio.core.utils.DurationUtils
import com.lordevio.ui.edit.player.BasePlayer
import com.lordevio.ui.edit.player.BasePlayerView
import com.lordevio.ui.edit.player.ProgressIntervalHandler
import com.lordevio.ui.edit.player.TrackPlayer
import com.lordevio.ui.edit.player.property.TrackProperty
import com.lordevio.ui.edit.widget.range.BaseRangeView
import com.lordevio.ui.tools.widget.bottom.BottomSheetCardView
import kotlinx.android.synthetic.main.v2_layout_tools_cut_audio.view.*
import stop.motion.app.R
import kotlin.math.ceil

class BottomAudioEditView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BottomSheetCardView(context, attrs, defStyleAttr),
    BasePlayer.Listener<Uri>,
    ProgressIntervalHandler.IntervalListener, BaseRangeView.OnRangeListener, SeekBar.OnSeekBarChangeListener {

    var trackPlayer: TrackPlayer? = null
    var playerView: BasePlayerView? = null

    /**
     * Records whether the track was playing when a range drag began, so onEndChangeRange can
     * resume it.
     */
    var isPlayingBeforeChange = false

    /**
     * Receives the track with its new start, end, trackStart (seek) and volume; collapse calls it
     * only when one of these differs from the track.
     */
    var trackEditingListener: ((track: TrackProperty, start: Float, end: Float, seek: Float, volume: Float) -> Unit)? =
        null

    init {
        inflate(context, R.layout.v2_layout_tools_cut_audio, this)
        trackClose.setOnClickListener { collapse() }
        trackPlay.setOnClickListener {
            trackPlayer?.let { player -> if (player.playWhenReady) player.pause() else player.play() }
        }
    }

    override fun collapse() {
        super.collapse()
        val track = trackPlayer?.track
        val volume = trackPlayer?.volume
        if (track != null && volume != null) {
            val start = track.start
            // The end is the start plus the selected span multiplied back by scaleVideo, capped at
            // 1; for example start 0.2, cut 0.1..0.4 and scaleVideo 2 give 0.2 + 0.3 × 2 = 0.8.
            val end = (track.start + (trackCut.end - trackCut.start).times(track.scaleVideo)).coerceAtMost(1f)
            val seek = trackCut.start
            if (start != track.start || end != track.end || seek != track.trackStart || volume != track.volume) {
                trackEditingListener?.invoke(track, start, end, seek, volume)
            }
        }
        // The track and volume are read above, before release nulls trackPlayer; release runs
        // again from onCollapsed, and on that second pass only the playerView calls repeat.
        release()
    }

    override fun onCollapsed() {
        super.onCollapsed()
        release()
    }

    /**
     * Re-enables the main player's play toggle, stops and detaches the track player and stops the
     * interval ticks, so no callbacks reach a closed panel.
     */
    fun release() {
        playerView?.setOffTogglePlay(false)
        trackPlayer?.stop()
        trackPlayer?.removeListener(this)
        trackPlayer = null
        playerView?.player?.interval?.unregister(this)
    }

    override fun onStateChanged(state: BasePlayer.State, track: Uri?, whenReady: Boolean) {
        if (whenReady) {
            trackPlay.setImageResource(R.drawable.v2_player_ic_pause)
        } else {
            trackPlay.setImageResource(R.drawable.v2_player_ic_play)
        }
    }

    /**
     * The tick value is ignored; position comes from the track player. With a cut of 0.3..0.6 and
     * a seek of 0.65, playback is sent back to 0.3, which loops the selection.
     */
    override fun interval(value: Float) {
        val player = trackPlayer ?: return
        val progress = player.seek
        trackCut.progress = player.seek
        trackTime.text = DurationUtils.durationWithMs(player.currentPosition)
        if (progress < trackCut.start || progress > trackCut.end) player.seek = trackCut.start
    }

    @SuppressLint("SetTextI18n")
    fun expand(context: Context, track: TrackProperty, player: BasePlayerView) {
        playerView = player
        player.setOffTogglePlay(true)
        // Pausing the main player leaves only the edited track audible.
        playerView?.player?.pause()
        trackPlayer = TrackPlayer(context, track)
        trackPlayer?.addListener(this)
        player.player?.interval?.register(this)
        expand()
        trackCut.uri = track.uri
        trackName.text = track.name
        trackVolume.progress = ceil(track.volume).toInt()
        // Range values live in the track's own time scale, so the limit is divided by scaleVideo.
        trackCut.max = track.maxRange / track.scaleVideo
        trackCut.min = 0f
        trackCut.start = track.trackStart
        // This is the inverse of the conversion in collapse; for example trackStart 0.1, start
        // 0.2, end 0.8 and scaleVideo 2 give 0.1 + 0.6 / 2 = 0.4.
        trackCut.end = (trackCut.start + (track.end - track.start) / track.scaleVideo).coerceAtMost(1f)
        trackCut.onRangeListener = this
        val duration = Media.duration(context, track.uri)
        // A duration of 0 is treated as unknown, and a placeholder is shown instead.
        if (duration != 0L) {
            trackDuration.text = "/ " + DurationUtils.durationWithMs(duration)
        } else {
            trackDuration.text = " / -:--.-"
        }
        // Taps on the range view seek the track player directly.
        trackCut.onProgressListener = { trackPlayer?.seek = it }
        // Volume 0..1 maps to 0..100 on the seek bar (0.75 gives 75) and replaces the value set
        // above. The listener is attached only afterwards, so this assignment does not write the
        // volume back to the player.
        trackVolume.progress = (track.volume * 100f).toInt()
        trackVolume.setOnSeekBarChangeListener(this)
    }

    override fun onError(error: Exception?) {}

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // The inverse mapping, 0..100 to 0..1, applies to user and programmatic changes alike.
        trackPlayer?.volume = progress.toFloat() / 100f
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}
    override fun onStopTrackingTouch(seekBar: SeekBar?) {}

    /**
     * Playback is held still while a handle is dragged.
     */
    override fun onStartChangeRange() {
        isPlayingBeforeChange = trackPlayer?.playWhenReady ?: false
        trackPlayer?.playWhenReady = false
    }

    override fun onChangeRange(start: Float, end: Float) {}

    override fun onEndChangeRange() {
        trackPlayer?.playWhenReady = isPlayingBeforeChange
    }
}
