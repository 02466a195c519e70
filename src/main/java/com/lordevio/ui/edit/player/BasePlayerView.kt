package com.lordevio.ui.edit.player

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.google.android.exoplayer2.Player
import com.lordevio.core.extensions.gone
import com.lordevio.core.extensions.show

/**
 * A view that shows a video player. It inflates layoutId() into itself; a tap on it (or on the
 * play view) plays or pauses, and the play view shows while the video does not play.
 */
abstract class BasePlayerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), BasePlayer.Listener<SourceComposite> {

    val player = SimpleVideoPlayer(context)

    private var playView: View? = null
    private var durationListener: (() -> Unit)? = null
    private var offTogglePlay = false
    private var canPlayByUser = true

    /** Called when the video reaches its end while playing. */
    var endListener: (() -> Unit)? = null

    val duration: Long
        get() = player.duration

    abstract fun layoutId(): Int

    open fun initPlayerView() {}

    init {
        View.inflate(context, layoutId(), this)
        player.addListener(this)
        setOnClickListener { onUserToggle() }
        initPlayerView()
    }

    open fun setSource(sourceComposite: SourceComposite) {
        player.source = sourceComposite
    }

    /** Plays the video over and over while on. */
    fun setRepeat(repeat: Boolean) {
        player.player.repeatMode = if (repeat) Player.REPEAT_MODE_ALL else Player.REPEAT_MODE_OFF
    }

    /** Starts playing, as soon as the video is ready. */
    fun playReady() {
        player.play()
        updatePlayView()
    }

    fun setPlayView(view: View) {
        playView = view
        view.setOnClickListener { onUserToggle() }
        updatePlayView()
    }

    fun setDurationListener(listener: () -> Unit) {
        durationListener = listener
    }

    /** While on, taps neither play nor pause. */
    fun setOffTogglePlay(off: Boolean) {
        offTogglePlay = off
    }

    fun setCanPlayByUser(can: Boolean) {
        canPlayByUser = can
    }

    private fun onUserToggle() {
        if (!offTogglePlay && canPlayByUser) togglePlayStatus()
    }

    /**
     * Pauses a playing video; otherwise plays it, from the start when it has ended.
     */
    fun togglePlayStatus() {
        if (isPlaying()) {
            player.pause()
        } else {
            if (player.state == BasePlayer.State.ENDED) player.seek = 0f
            player.play()
        }
        updatePlayView()
    }

    private fun isPlaying() = player.playWhenReady && player.state != BasePlayer.State.ENDED

    private fun updatePlayView() {
        playView?.let { if (isPlaying()) it.gone() else it.show() }
    }

    override fun onStateChanged(state: BasePlayer.State, track: SourceComposite?, playWhenReady: Boolean) {
        updatePlayView()
        if (state == BasePlayer.State.READY) durationListener?.invoke()
        if (state == BasePlayer.State.ENDED && playWhenReady) endListener?.invoke()
    }

    override fun onError(error: Exception?) {
        error?.printStackTrace()
    }

    open fun onResume() {}

    open fun onPause() {
        player.pause()
        updatePlayView()
    }

    open fun onDestroyView() {
        player.removeListener(this)
        player.stop()
    }
}
