/*
 * Plays a source through a player whose frames are drawn by the ECanvasPlayerView found under
 * ViewIds.canvasPlayer, and passes pause, resume, background, aspect ratio and filter changes on
 * to that view. It keeps two filter references: the one last applied through setFilter, and a copy
 * taken by saveFilter that clearSelectedFilter puts back after a range preview. selectFilterRange
 * needs setFilter to have been called first with a PreviewFilter. Setting a source also loads a
 * background colour and animates the canvas clear colour toward it.
 */
package com.lordevio.ui.edit.player

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import com.lordevio.core.filter.canvas.model.AspectRatio
import com.lordevio.core.filter.player.ECanvasPlayerView
import com.lordevio.ui.canvas.CanvasBottomView
import filter.Filter
import filter.FilterHolder
import playback.BasePlayerView
import playback.SourceLoader
import preview.PreviewFilter
import stop.motion.app.R
import timefilter.ProgressFilter
import views.ViewIds

class CanvasPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : BasePlayerView(context, attrs, defStyleAttr), CanvasBottomView.Delegate {

    private var currentFilter: Filter? = null
    private var savedFilter: Filter? = null
    var selected: FilterHolder? = null

    override fun getLayoutRes(): Int {
        return R.layout.v2_layout_player_canvas
    }

    override fun setSource(sourceComposite: SourceComposite) {
        super.setSource(sourceComposite)
        // Fades the canvas from the default dark grey to the colour resolved for the source
        SourceLoader.loadBackgroundColor(context, sourceComposite, -13421773
        ) { clearColor ->
            animateClearColor(-13421773, clearColor)
        }
    }

    override fun updateCanvas() {
        (findViewById<View>(ViewIds.canvasPlayer) as ECanvasPlayerView).setPlayer(player.getInternalPlayer())
    }

    override fun onPause() {
        super.onPause()
        (findViewById<View>(ViewIds.canvasPlayer) as ECanvasPlayerView).pauseRendering()
    }

    override fun onResume() {
        super.onResume()
        (findViewById<View>(ViewIds.canvasPlayer) as ECanvasPlayerView).onResume()
        // A player that has reached the end is sent back to the start, so resuming can play it
        // again.
        if (player.getState() == PlayerStates.PlaybackState.ENDED) {
            player.seekTo(0f)
        }
    }

    override fun setCanvasBackground(background: Any) {
        (findViewById<View>(ViewIds.canvasPlayer) as ECanvasPlayerView).setBackground(background)
    }

    override fun setCanvasRatio(ratio: AspectRatio) {
        (findViewById<View>(ViewIds.canvasPlayer) as ECanvasPlayerView).setRatio(ratio)
    }

    fun setSource(uri: Uri) {
        setSource(SourceComposite(uri))
    }

    /**
     * Multiplies duration by the player's progress and divides by 1000; for example, a duration of
     * 8000 and progress of 0.25 give 2.0.
     */
    fun currentPositionMillis(): Float {
        return duration * player.getProgress() / 1000
    }

    fun clearSelectedFilter() {
        this.selected = null
        (findViewById<View>(ViewIds.canvasPlayer) as ECanvasPlayerView).setFilter(savedFilter)
    }

    fun saveFilter() {
        savedFilter = currentFilter
    }

    fun selectFilterRange(filterRange: FilterHolder) {
        this.selected = filterRange
        val playerView = findViewById<View>(ViewIds.canvasPlayer) as ECanvasPlayerView
        // The cast throws if currentFilter is null or is not a PreviewFilter.
        playerView.setFilter((currentFilter as PreviewFilter).withRange(filterRange))
    }

    fun setFilterProgress(f: Float) {
        val filter: Filter? = (findViewById<View>(ViewIds.canvasPlayer) as ECanvasPlayerView).filter

        // Only ProgressFilter instances take a time value; any other filter, or none, leaves the
        // view unchanged.
        if (filter is ProgressFilter) {
            val progress = progressToMillis(f)
            (filter as ProgressFilter).setTime(progress)
        }
    }

    fun setFilter(h1: Filter?) {
        // Skips the view update when the same filter is set again.
        if (currentFilter != h1) {
            currentFilter = h1

            (findViewById<View>(ViewIds.canvasPlayer) as ECanvasPlayerView).setFilter(h1)
        }
    }

    private fun progressToMillis(f: Float): Float {
        // For example, f = 0.5 with a duration of 4000 gives 2.0.
        return duration.toFloat() * f / 1000
    }

    fun setSource(path: String) {
        val uri = Uri.parse(path)
        setSource(uri)
    }

    private fun animateClearColor(colorFrom: Int, colorTo: Int) {
        val dur: Long = 350
        val colorAnimation = ValueAnimator.ofObject(ArgbEvaluator(), colorFrom, colorTo)
        colorAnimation.duration = dur

        // ArgbEvaluator blends each colour channel over the 350 ms, and every frame pushes the
        // blended colour to the canvas.
        colorAnimation.addUpdateListener { animator ->
            val clearColor = animator.animatedValue as Int
            (findViewById<View>(ViewIds.canvasPlayer) as ECanvasPlayerView).setClearColor(clearColor)
        }
        colorAnimation.start()
    }

}
