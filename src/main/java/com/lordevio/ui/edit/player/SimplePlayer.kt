/*
 * Wraps a SimpleExoPlayer behind the BasePlayer interface, and subclasses supply the actual
 * MediaSource through createFactory. Assigning source builds a new media source, prepares the
 * player with it and leaves playback paused, so play or resume must be called to start. ExoPlayer
 * callbacks come back through this object because of the registration in init. Each callback maps
 * the raw playback state to BasePlayer.State and notifies the registered listeners only when the
 * play flag or the mapped state has changed.
 */
package com.lordevio.ui.edit.player

import android.content.Context
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.util.Util
import stop.motion.app.R
import java.util.concurrent.CopyOnWriteArrayList

abstract class SimplePlayer<T>(val context: Context) : BasePlayer<T> {

    val bandwidthMeter: DefaultBandwidthMeter =
        DefaultBandwidthMeter.Builder(context).build()

    /**
     * Scales the reported duration, and with it the time that seek maps to.
     */
    var cutFactor: Float = 1f

    private val factory = AdaptiveTrackSelection.Factory()
    private val selector = DefaultTrackSelector(factory)
    val player: SimpleExoPlayer = SimpleExoPlayer.Builder(context, DefaultRenderersFactory(context))
        .setTrackSelector(selector)
        .setLoadControl(DefaultLoadControl())
        .setBandwidthMeter(bandwidthMeter)
        .build()

    // Provider

    override var volume: Float
        get() = player.volume
        set(value) {
            player.volume = value
        }

    override var seek: Float
        get() = player.currentPosition.toFloat() / duration
        set(value) {
            // Clamps to 0..1 and then scales by duration. For example, 1.4 becomes 1, and 0.25 of
            // a 10000 ms duration seeks to 2500 ms.
            val seek = when {
                value > 1 -> 1f
                value < 0 -> 0f
                else -> value
            }
            val time = (duration * seek).toLong()
            player.seekTo(time)
        }

    override var speed: Float
        get() = player.playbackParameters.speed
        set(value) {
            // Only builds new parameters when the speed actually changes, and keeps the current
            // pitch.
            if (player.playbackParameters.speed != value) {
                player.playbackParameters = PlaybackParameters(value, player.playbackParameters.pitch)
            }
        }

    override var playWhenReady: Boolean
        get() = player.playWhenReady
        set(value) {
            player.playWhenReady = value
        }

    /**
     * ENDED counts as ready along with READY.
     */
    override val isReady: Boolean
        get() = state == BasePlayer.State.READY || state == BasePlayer.State.ENDED

    override val state: BasePlayer.State
        get() = playerState(playbackState)

    override fun restore() {
        // Does nothing until a source has produced a media source. Otherwise it rebuilds the media
        // source, re-prepares the player, leaves it paused and rewinds to the start.
        if (mediaSource != null) {
            updateSources()
            player.seekTo(0)
        }
    }

    override val duration: Long
        get() {
            // Sums the durations of all windows in the current timeline and then applies
            // cutFactor. For example, windows of 3000 and 2000 ms with a cutFactor of 0.5 give
            // 2500.
            var duration: Long = 0
            val timeline = player.currentTimeline
            if (timeline != null) {
                val count = timeline.windowCount
                for (i in 0 until count) {
                    duration += timeline.getWindow(i, tempWindow).durationMs
                }
            }
            return (duration * cutFactor).toLong()
        }

    override var currentPosition: Long = 0
        get() = player.currentPosition

    override var source: T? = null
        set(value) {
            field = value
            updateSources()
        }

    private var mediaSource: MediaSource? = null

    /**
     * Called on every source assignment and from restore. The player is only prepared when
     * createFactory returns a media source, and it is always left paused.
     */
    private fun updateSources() {
        mediaSource = createFactory()
        mediaSource?.let { source -> player.prepare(source) }
        player.playWhenReady = false
    }

    /**
     * Creates media source
     */
    abstract fun createFactory(): MediaSource?

    override fun play() {
        // Without a source, playback stays paused.
        player.playWhenReady = source != null
    }

    override fun resume() {
        player.playWhenReady = source != null
    }

    override fun pause() {
        player.playWhenReady = false
    }

    override fun stop() {
        // Releases the ExoPlayer instance itself, after which this wrapper's player cannot be
        // reused.
        player.release()
    }

    // Callbacks

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        reportIfPlayerStateChanged()
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
        // Do nothing
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        // Resets the renderer state so that playbackState stops forcing BUFFERING, then forwards
        // the error to every listener.
        rendererBuildingState = RENDERER_BUILDING_STATE_IDLE
        // report
        listeners.forEach {
            it.onError(error)
        }
    }

    // Builder
    override val agent: String
        get() = Util.getUserAgent(context, context.getString(R.string.app_name)) ?: throw NullPointerException()

    /**
     * These two fields hold the last reported values, starting at false and IDLE. The first report
     * therefore happens as soon as either value differs from them.
     */
    private var lastReportedPlayWhenReady: Boolean = false

    private val tempWindow = Timeline.Window()

    private var lastReportedPlaybackState: Int = Player.STATE_IDLE

    // State

    private val playbackState: Int
        get() {
            val state = player.playbackState
            // Reports BUFFERING while the renderer state is BUILDING, or while it is BUILT and the
            // player is still idle. In every other case it passes the player's own state through.
            return if (rendererBuildingState == RENDERER_BUILDING_STATE_BUILDING || rendererBuildingState == RENDERER_BUILDING_STATE_BUILT && state == Player.STATE_IDLE)
                Player.STATE_BUFFERING
            else
                state
        }

    private var rendererBuildingState: Int = RENDERER_BUILDING_STATE_IDLE


    private fun reportIfPlayerStateChanged() {
        val playWhenReady = player.playWhenReady
        val playbackState = playbackState
        // Listeners are notified only when a source is set. The last reported values are updated
        // even when no source is set, so a change that happens without a source is not reported
        // later.
        if (lastReportedPlayWhenReady != playWhenReady || lastReportedPlaybackState != playbackState) {
            val state = playerState(playbackState)
            source?.let { onStateChanged(playWhenReady, it, state) }
            lastReportedPlayWhenReady = playWhenReady
            lastReportedPlaybackState = playbackState
        }
    }

    private fun playerState(playbackState: Int) = when (playbackState) {
        Player.STATE_IDLE -> BasePlayer.State.IDLE
        Player.STATE_BUFFERING -> BasePlayer.State.BUFFERING
        Player.STATE_READY -> BasePlayer.State.READY
        Player.STATE_ENDED -> BasePlayer.State.ENDED
        else -> BasePlayer.State.UNKNOWN
    }

    // Listener
    private val listeners = CopyOnWriteArrayList<BasePlayer.Listener<T>>()

    override fun addListener(listener: BasePlayer.Listener<T>) {
        // Keeps each listener registered at most once.
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    override fun removeListener(listener: BasePlayer.Listener<T>) {
        listeners.remove(listener)
    }

    private fun onStateChanged(playWhenReady: Boolean, source: T, playerState: BasePlayer.State) {
        listeners.forEach { it.onStateChanged(playerState, source, playWhenReady) }
    }


    companion object {
        private const val RENDERER_BUILDING_STATE_IDLE = 1

        private const val RENDERER_BUILDING_STATE_BUILDING = 2

        private const val RENDERER_BUILDING_STATE_BUILT = 3
    }

    init {
        // This block sits after every property initializer, so listeners, tempWindow and the state
        // fields exist before the player can call back into this object.
        player.addListener(this)
    }
}
