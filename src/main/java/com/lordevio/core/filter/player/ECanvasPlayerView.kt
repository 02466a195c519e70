/*
 * Shows video through the inherited renderer and fits it into a canvas of a chosen aspect ratio,
 * animating between canvas layouts. Video size reports and layout passes both call updateRatio. It
 * waits until both the video dimensions and a nonzero measured size are known, then computes the
 * canvas's fitted and preview sizes. The result goes either straight to the canvas renderer or
 * through a 300 ms ValueAnimator, whose frames each push an interpolated size and request a
 * redraw. A contrast renderer is registered alongside it, so callers can reach its filter.
 */
package com.lordevio.core.filter.player

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import b4.CanvasRenderer
import c4.CanvasSizeEvaluator
import c4.VideoInfo
import com.lordevio.core.filter.canvas.model.AspectRatio
import com.lordevio.core.filter.canvas.model.CanvasSize
import d4.ContrastRenderer
import f4.ContrastFilter

class ECanvasPlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet?) : EPlayerView(context, attrs) {

    /**
     * Holds the target canvas of the latest computation and is set before any animation finishes;
     * while it is still null, the next computed size animates in.
     */
    var canvasSize: CanvasSize? = null

    /**
     * Holds the size actually being drawn, which may be mid-animation; each animation starts from
     * a copy of it.
     */
    private val canvasRenderer = CanvasRenderer(renderer)
    private val contrastRenderer = ContrastRenderer()

    /**
     * Created once and reused by every animator; each frame hands the interpolated size to
     * renderCanvasSize.
     */
    private val animatorUpdateListener = ValueAnimator.AnimatorUpdateListener { valueAnimator: ValueAnimator ->
        renderCanvasSize(valueAnimator.animatedValue as CanvasSize)
    }

    /**
     * Setting an equal value does nothing; a change recomputes with animation, and
     * AspectRatio.Original means the video's own ratio is used.
     */
    var ratio = AspectRatio.Original
        set(value) {
            if (field != value) {
                field = value
                updateRatio(true)
            }
        }

    init {
        renderer.addCanvasRenderer(canvasRenderer)
        renderer.addContrastRenderer(contrastRenderer)
    }

    /**
     * Stores the info before recomputing, because updateRatio returns early while videoInfo is
     * null.
     */
    private fun handleVideoSize(videoInfo: VideoInfo) {
        Log.e("ECanvasPlayerView", "onVideoSizeChanged(): ratio: ${videoInfo.width / videoInfo.height.toFloat()}, size=${videoInfo.width}x${videoInfo.height}, unappliedRotationDegrees=${videoInfo.unappliedRotationDegrees}, pixelWidthHeightRatio=${videoInfo.pixelWidthHeightRatio}")
        this.videoInfo = videoInfo
        updateRatio(false)
    }

    private var animator: ValueAnimator? = null

    private fun renderCanvasSize(canvasSize: CanvasSize) {
        canvasRenderer.canvasSize = canvasSize
        requestRender()
    }

    private fun animateToCanvasSize(canvasSize: CanvasSize, animate: Boolean) {
        this.canvasSize = canvasSize
        // Stops a running animation first so its listener can't overwrite the new target with
        // stale frames.
        animator?.cancel()
        animator = null
        if (animate) {
            // The copies keep the animator's endpoints apart from the objects held by the renderer
            // and by this view.
            val fromSize = canvasRenderer.canvasSize.copy()
            val toSize = canvasSize.copy()
            animator = ValueAnimator.ofObject(CanvasSizeEvaluator(fromSize.copy()), fromSize, toSize)
                    .apply {
                        duration = 300
                        addUpdateListener(animatorUpdateListener)
                        start()
                    }
        } else {
            renderCanvasSize(canvasSize)
        }

    }

    private var videoInfo: VideoInfo? = null

    private fun updateRatio(animate: Boolean) {
        val videoInfo = videoInfo ?: return
        val videoWidth = videoInfo.width
        val videoHeight = videoInfo.height

        // Before the first measure both are zero; onLayout calls this again once the view has a
        // size.
        if (measuredWidth == 0 || measuredHeight == 0) {
            return
        }

        val canvasSize = CanvasSize()
        canvasSize.width = measuredWidth
        canvasSize.height = measuredHeight

        // toFloat avoids integer division: 1920x1080 gives 1.777..., not 1.
        val videoRatio = videoWidth / videoHeight.toFloat()


        val ratio = if (this.ratio == AspectRatio.Original) videoRatio else this.ratio.ratio

        val deviceRatio = if (canvasSize.height != 0) {
            canvasSize.width / canvasSize.height.toFloat()
        } else {
            1f
        }

        // Fit the canvas into the view using the selected aspect ratio
        if (deviceRatio < ratio) {
            with(canvasSize) {
                fittedWidth = width
                // Example: a 1080x1920 view (0.5625) with a selected ratio of 1.0 lands here,
                // giving a fitted area of 1080x1080.
                fittedHeight = (canvasSize.width / ratio).toInt()
            }
        } else if (deviceRatio == ratio) {
            with(canvasSize) {
                fittedWidth = width
                fittedHeight = height
            }
        } else {
            with(canvasSize) {
                fittedHeight = height
                // The view is wider than the ratio; for example, 1920x1080 with ratio 1.0 gives
                // fittedHeight 1080 and fittedWidth 1080.
                fittedWidth = (canvasSize.height * ratio).toInt()
            }
        }

        // Fit the video preview into the canvas using the video's own ratio
        if (ratio < videoRatio) {
            with(canvasSize) {
                previewWidth = fittedWidth
                // The video is wider than the canvas ratio: a 1920x1080 video (1.777...) in a
                // 1080x1080 canvas becomes 1080x607, because toInt drops the fraction.
                previewHeight = (fittedWidth / videoRatio).toInt()
            }
        } else if (ratio == videoRatio) {
            // With Original, ratio is the same float as videoRatio, so the exact equality holds
            // and the preview fills the fitted area.
            with(canvasSize) {
                previewWidth = fittedWidth
                previewHeight = fittedHeight
            }
        } else {
            with(canvasSize) {
                previewHeight = fittedHeight
                previewWidth = (fittedHeight * videoRatio).toInt()
            }
        }
        Log.e("ECanvasPlayerView", "updateRatio(), calculated new canvas: ratio=$videoRatio, size: ${canvasSize.previewWidth}x${canvasSize.previewHeight}")

        // The first computed size always animates, even when it comes from onLayout or a
        // video-size change; later recomputes animate only when the caller asked for it.
        val shouldAnimate = this.canvasSize == null || animate
        // Records the selected ratio rather than the resolved number, so Original stays Original.
        canvasSize.aspectRatio = this.ratio
        animateToCanvasSize(canvasSize, shouldAnimate)
    }


    /**
     * Gathers the reported dimensions, rotation and pixel aspect into a VideoInfo and handles it
     * within the same call.
     */
    override fun onVideoSizeChanged2(width: Int, height: Int, rotationDegrees: Int,
            pixelWidthHeightRatio: Float) {
        handleVideoSize(VideoInfo(width, height, rotationDegrees, pixelWidthHeightRatio))
    }

    /**
     * Returns the filter held by the contrast renderer that init adds to the renderer.
     */
    fun getContrastFilter(): ContrastFilter {
        return contrastRenderer.contrastFilter
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Each layout pass recomputes without animation, so after the first size a resize snaps
        // the canvas to its new fit.
        updateRatio(false)
    }
}
