/*
 * Draws four vertical bars inside a centred square. The bars bounce up and down while playingState
 * is READY and sit flat while it is BUFFERING; other states draw nothing. Sizes come from
 * dimension resources at construction, and onSizeChanged positions the square. In READY, each
 * onDraw advances every bar one step and posts updater on the app handler after 16 ms. updater
 * invalidates the view and so triggers another draw, forming a frame loop that runs until
 * setPlayingState or detaching removes the pending callback.
 */
package com.lordevio.ui.audio.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.annotation.AttrRes
import com.lordevio.ui.App
import com.lordevio.ui.edit.player.PlayerStates.PlaybackState
import java.util.Random
import stop.motion.app.R

class WaveMusicView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null,
    @AttrRes defStyle: Int = 0
) : View(context, attributeSet, defStyle) {

    private val barPaint = Paint()
    private var backgroundPaint: Paint? = null
    private val random = Random()
    /**
     * Current height, target height and direction for each bar. All start at zero or false, so the
     * first frame picks a fresh target for every bar.
     */
    private val barHeights = IntArray(4)
    private val intermediateBarHeights = IntArray(4)
    private val shouldGrow = BooleanArray(4)
    var playingState = PlaybackState.READY

    private var barHeightDelta: Int = 0
    private var barWidth: Int = 0
    private var animPadding: Int = 0
    private var barSpace: Int = 0
    private var animSide: Int = 0
    private var startX: Int = 0
    private var startY: Int = 0
    private var minBarHeight: Int = 0
    private var maxBarHeight: Int = 0
    private var minRandomHeight: Int = 0
    private var barStep: Int = 0

    init {

        with(resources) {
            barHeightDelta = getDimensionPixelSize(R.dimen.track_playing_widget_bar_height_delta)
            barWidth = getDimensionPixelSize(R.dimen.track_playing_widget_bar_width)
            animPadding = getDimensionPixelSize(R.dimen.track_playing_widget_animation_rect_padding)
            barSpace = getDimensionPixelSize(R.dimen.track_playing_widget_bar_space)
            animSide = getDimensionPixelSize(R.dimen.track_playing_widget_animation_rect_side)
        }

        minBarHeight = barWidth
        // random.nextInt in nextBarHeight needs maxBarHeight to be greater than minRandomHeight
        // (three bar widths); otherwise it throws.
        maxBarHeight = animSide - animPadding * 2
        minRandomHeight = minBarHeight * 3
        barStep = minBarHeight + barSpace

        barPaint.color = Color.WHITE
    }

    val updater = Runnable { invalidate() }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Centres the animSide-square drawing area.
        startX = (w - animSide) / 2
        startY = (h - animSide) / 2
    }


    /**
     * A bar at or below minBarHeight gets a random target between minRandomHeight and maxBarHeight
     * and starts growing. Once it reaches the target, it shrinks by barHeightDelta per frame back
     * to the minimum. For example, with delta 2 and target 30, a bar starting at 0 returns 2, 4 …
     * 30, then 28, 26 and so on downward.
     */
    private fun nextBarHeight(i: Int): Int {
        if (barHeights[i] <= minBarHeight) {
            intermediateBarHeights[i] = minRandomHeight + random.nextInt(maxBarHeight - minRandomHeight)
            shouldGrow[i] = true
        } else if (barHeights[i] >= intermediateBarHeights[i]) {
            shouldGrow[i] = false
        }
        if (shouldGrow[i]) barHeights[i] += barHeightDelta else barHeights[i] -= barHeightDelta
        return barHeights[i]
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        var barLeft = animPadding + startX
        var barRight = barLeft + barWidth
        // Bars grow upward from this shared baseline. BUFFERING bars span from minBarHeight above
        // it down to it.
        val barHighBottom = height - animPadding - startY
        val barLowBottom = barHighBottom - minBarHeight
        when (playingState) {
            PlaybackState.READY -> {
                if (backgroundPaint != null) canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), backgroundPaint!!)
                for (i in 0..3) {
                    val bottom = barHighBottom - nextBarHeight(i)
                    canvas.drawRect(barLeft.toFloat(), bottom.toFloat(), barRight.toFloat(), barHighBottom.toFloat(), barPaint)
                    barLeft += barStep
                    barRight += barStep
                }
                // Reposting from inside onDraw keeps the animation running about every 16 ms while
                // the state stays READY.
                App.handler().postDelayed(updater, 16)
            }

            PlaybackState.BUFFERING -> {
                if (backgroundPaint != null) canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), backgroundPaint!!)
                for (i in 0..3) {
                    canvas.drawRect(barLeft.toFloat(), barLowBottom.toFloat(), barRight.toFloat(), barHighBottom.toFloat(), barPaint)
                    barLeft += barStep
                    barRight += barStep
                }
            }

            else -> {
            }
        }
    }

    override fun setBackgroundColor(color: Int) {
        backgroundPaint = Paint().apply {
            this.color = color
        }
    }

    fun setBarsColor(color: Int) {
        barPaint.color = color
    }

    fun setPlayingState(playerState: Int) {
        // Cancels the pending frame and requests one redraw, which restarts the loop if
        // playingState is READY.
        App.handler().removeCallbacks(updater)
        invalidate()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        App.handler().removeCallbacks(updater)
    }
}
