/*
 * Hosts the edit preview player: binds the GL surface to the ExoPlayer instance and keeps the
 * aspect-ratio wrapper sized to the video. It tracks a current GL filter plus a saved default, and
 * selectItem layers the chosen filter or frame onto a preview of the current one. Setting a source
 * also samples a dominant color and animates the view background toward it, reporting a matching
 * status-bar color through statusBarColorListener.
 */
package com.lordevio.ui.edit.player

import android.animation.ValueAnimator
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.vectordrawable.graphics.drawable.ArgbEvaluator
import com.lordevio.core.filter.GlFilter
import com.lordevio.core.filter.composer.Timable
import com.lordevio.core.items.Filter
import com.lordevio.core.items.Frame
import com.lordevio.core.items.Item
import com.lordevio.ui.edit.player.property.PreviewFilter
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.video.VideoListener
import kotlinx.android.synthetic.main.v2_layout_player.view.*
import stop.motion.app.R

open class SurfacePlayerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BasePlayerView(context, attrs, defStyleAttr) {

    private var glFilter: GlFilter? = null
    private var glFilterDefault: GlFilter? = null

    var statusBarColorListener: ((Int) -> Unit)? = null

    override fun layoutId() = R.layout.v2_layout_player

    override fun initPlayerView() {
        surface.setSimpleExoPlayer(player.player)
        player.player.addVideoListener(object : VideoListener {
            override fun onVideoSizeChanged(
                width: Int,
                height: Int,
                unappliedRotationDegrees: Int,
                pixelWidthHeightRatio: Float
            ) {
                // Width times pixel ratio over height, e.g. 1920 × 1.0 / 1080 ≈ 1.78; a zero
                // height falls back to square to avoid dividing by zero.
                wrapper?.setAspectRatio(if (height == 0) 1f else width * pixelWidthHeightRatio / height)
            }

            override fun onRenderedFirstFrame() {}
        })
    }

    /**
     * Only filters implementing Timable receive time; others are left unchanged.
     */
    fun updateFilterTime(seek: Float) {
        (surface.glFilter as? Timable)?.setTime(filterTime(seek))
    }

    /**
     * Example: duration 8000 and seek 0.5 give 4.0.
     */
    private fun filterTime(seek: Float): Float = duration * seek / 1000f

    fun filterTime(): Float =
        filterTime(player.seek)

    fun setFilter(filter: GlFilter?) {
        // Skips reassigning the surface when the filter is unchanged.
        if (glFilter != filter) {
            glFilter = filter
            surface.glFilter = filter
        }
    }

    fun selectItem(item: Item?) {
        when (item) {
            is Filter, is Frame -> {
                // glFilter must be a non-null PreviewFilter here, or the cast throws; the stored
                // glFilter itself is left untouched so the else branch can restore it.
                surface.glFilter = (glFilter as PreviewFilter).append(item)
            }
            else -> {
                surface.glFilter = glFilter
            }
        }
    }

    fun cantTouchThis() {
        // Returning true consumes every touch, so nothing beneath or in the player reacts.
        setOnTouchListener { _, _ -> true }
    }

    fun saveDefaultGlFilter() {
        glFilterDefault = glFilter
    }

    fun selectDefaultGlFilter() {
        // Only the surface changes; glFilter keeps its value, so a later setFilter still compares
        // against it.
        surface.glFilter = glFilterDefault
    }

    override fun onResume() {
        super.onResume()

        surface.onResume()
        if (player.state == BasePlayer.State.ENDED) {
            // Rewinds a finished video so resuming starts playback from the beginning.
            player.seek = 0f
        }
    }

    fun setResizeMode() {
        wrapper.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
    }

    fun setSource(uri: Uri) {
        setSource(SourceComposite(uri))
    }

    fun setSource(path: String) {
        val uri = Uri.parse(path)
        setSource(uri)
    }

    override fun setSource(sourceComposite: SourceComposite) {
        super.setSource(sourceComposite)

        val color = ContextCompat.getColor(context, R.color.edit_player_back)
        // The callback animates from the default background color to the sampled color passed in
        // as it.
        PaletteBackgroundUtil.applyDominantColor(
            context,
            sourceComposite,
            color
        ) { animateBackgroundColor(color, it) }
    }

    private fun animateBackgroundColor(colorFrom: Int, colorTo: Int) {
        val colorAnimation = ValueAnimator.ofObject(ArgbEvaluator(), colorFrom, colorTo)
        colorAnimation.duration = 350L // milliseconds

        val defaultStatusBarColor = ContextCompat.getColor(context, R.color.shadow_start)
        colorAnimation.addUpdateListener { animator ->
            val color = animator.animatedValue as Int
            setBackgroundColor(color)
            // Layers the default shadow color over the animated color, so the status bar tracks
            // the background while staying shaded.
            statusBarColorListener?.invoke(
                ColorUtils.compositeColors(
                    defaultStatusBarColor,
                    color
                )
            )
        }
        colorAnimation.start()
    }
}
