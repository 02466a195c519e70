package com.lordevio.core.filter

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView
import com.google.android.exoplayer2.SimpleExoPlayer
import com.lordevio.core.filter.filters.ColorAdjustFilter

/**
 * Stand-in for the GL video renderer (a GLSurfaceView that draws the player's frames through
 * glFilter and the colour adjustment). This one shows the video on a plain SurfaceView and keeps
 * the filters it is given without drawing them, so the screens that use it run without GL.
 */
open class EPlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SurfaceView(context, attrs) {

    private var player: SimpleExoPlayer? = null
    private val colorAdjustFilter = ColorAdjustFilter()

    /** The filter the renderer would draw the video through; null draws it unchanged. */
    var glFilter: GlFilter? = null

    fun setSimpleExoPlayer(player: SimpleExoPlayer) {
        this.player?.clearVideoSurfaceView(this)
        this.player = player
        player.setVideoSurfaceView(this)
    }

    /** The colour adjustment applied after glFilter. */
    fun colorFilter(): ColorAdjustFilter = colorAdjustFilter

    fun onResume() {}

    fun onPause() {}
}
