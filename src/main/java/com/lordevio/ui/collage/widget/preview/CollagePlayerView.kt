/*
 * Runs one video player for collage cells. play(model) loops that cell's video and shows this
 * view, play(null) clears the source, pauses and hides it, and playingListener receives the
 * current model either way. The SimpleVideoPlayer is created lazily on the first play and attached
 * to the inflated roundedPlayerView, so onResume and onPause do nothing before then. changeParent
 * moves this single instance between containers.
 */
package com.lordevio.ui.collage.widget.preview

import android.content.Context
import android.graphics.Canvas
import android.net.Uri
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lordevio.core.extensions.gone
import com.lordevio.core.extensions.show
import com.lordevio.core.utils.Dev
import com.lordevio.ui.collage.widget.models.CellModel
import com.lordevio.ui.edit.player.SimpleVideoPlayer
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import kotlinx.android.synthetic.main.collage_player_layout.view.*
import stop.motion.app.R

class CollagePlayerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var model: CellModel? = null
    var playingListener: ((CellModel?) -> Unit)? = null
    private var simplePlayer: SimpleVideoPlayer? = null

    init {
        inflate(context, R.layout.collage_player_layout, this)

        // Tapping pause stops playback and hides the view, the same as play(null).
        pause.setOnClickListener { play(null) }
    }


    fun play(model: CellModel?) {
        // initPlayer must run first, because the lines below dereference simplePlayer with !!.
        initPlayer()
        if (model == null) {
            this.model = null
            simplePlayer!!.setSource(null as Uri?)
            simplePlayer!!.pause()
            gone()
        } else {
            this.model = model
            simplePlayer!!.setSource(model.item.uri)
            simplePlayer!!.play()
            show()
        }
        // The listener fires after the state change, so it receives null when playback stops.
        playingListener?.invoke(this.model)
    }

    fun pause() = play(null)


    fun onResume() {
        // Playback resumes only if a source is still set, so a view stopped through play(null)
        // stays paused.
        if (simplePlayer?.source != null) {
            simplePlayer?.play()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        Dev.e("draw")
    }

    fun onPause() {
        simplePlayer?.pause()
    }

    fun onDestroyView() {
        roundedPlayerView.player?.release()
        roundedPlayerView.player = null
    }

    private fun initPlayer() {
        if (simplePlayer == null) {
            simplePlayer = SimpleVideoPlayer(context)
            roundedPlayerView.player = simplePlayer!!.player
            // The video loops, and it is cropped to fill the rounded frame instead of being
            // letterboxed.
            simplePlayer!!.player.repeatMode = Player.REPEAT_MODE_ALL
            simplePlayer!!.player.videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
            roundedPlayerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        }
    }

    fun setCornerRadius(radius: Float) {
        roundedPlayerView.cornerRadius = radius
    }

    fun changeParent(to: ViewGroup) {
        // The view stays put if it is already in the target container. Otherwise it is detached
        // first, because addView refuses a child that still has a parent.
        if (parent != to) {
            (parent as? ViewGroup)?.removeView(this)
            to.addView(this)
        }
    }

}
