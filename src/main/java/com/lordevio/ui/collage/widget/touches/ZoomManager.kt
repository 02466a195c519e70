/*
 * Turns raw touch events on a view into pan and pinch-zoom callbacks on zoomListener. onTouch
 * passes every event to a ScaleGestureDetector and a tap detector, then follows one active pointer
 * to report drag deltas. While a pinch is in progress, those drag deltas are dropped and the scale
 * listener reports both a zoom step and the movement of the pinch focus. Zoom is multiplied into
 * valuesDelegate.scale and clamped before it reaches the listener, so the listener gets absolute
 * scales but relative translations.
 */
package com.lordevio.ui.collage.widget.touches

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import androidx.core.view.GestureDetectorCompat
import kotlin.math.max
import kotlin.math.min

/**
 * Default bounds for the clamped scale: half size up to double size.
 */
private const val MIN_SCALE_COLLAGE = 0.5f
private const val MAX_SCALE_COLLAGE = 2f

internal class ZoomManager(
    context: Context,
    private val zoomListener: ZoomListener,
    private val valuesDelegate: ValuesDelegate,
    private val minimumScale: Float = MIN_SCALE_COLLAGE,
    private val maximumScale: Float = MAX_SCALE_COLLAGE
) : View.OnTouchListener {

    private val scaleGestureDetector: ScaleGestureDetector = ScaleGestureDetector(context, ScaleGestureListener())
    private val gestureDetector = GestureDetectorCompat(context, GestureListener())
    private var isTranslateEnabled: Boolean = true
    private val isPinchZoomable: Boolean = true
    private var isScaleEnabled: Boolean = true
    private var prevX: Float = 0f
    private var prevY: Float = 0f
    /**
     * Holds a pointer id rather than an index, because indices shift as fingers go down and up
     * while ids stay stable within a gesture.
     */
    private var activePointerId = MotionEvent.INVALID_POINTER_ID


    override fun onTouch(view: View, event: MotionEvent): Boolean {
        scaleGestureDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        // The detectors above have already seen the event, so pinch zoom still works when dragging
        // is off.
        if (!isTranslateEnabled) return true
        val action = event.action
        when (action.and(MotionEvent.ACTION_MASK)) {
            MotionEvent.ACTION_DOWN -> {
                prevX = event.x
                prevY = event.y
                // Save the ID of this pointer
                activePointerId = event.getPointerId(0)
            }
            MotionEvent.ACTION_MOVE -> {
                // Find the index of the active pointer and fetch its position
                val pointerIndex = event.findPointerIndex(activePointerId)
                // Stops when the tracked pointer is not in this event, for example after ACTION_UP
                // or ACTION_CANCEL reset the id.
                if (pointerIndex == -1) return true
                val x = event.getX(pointerIndex) // moves absolute x
                val y = event.getY(pointerIndex) // moves absolute y
                val dx = x - prevX // moves by x
                val dy = y - prevY // moves by y
                // During a pinch, onScale already reports focus movement, so skipping here avoids
                // applying the same motion twice. prevX and prevY still advance, so there is no
                // jump when the pinch ends.
                if (!scaleGestureDetector.isInProgress)
                    onTranslate(dx, dy)

                prevX = x
                prevY = y
            }
            MotionEvent.ACTION_UP -> {
                activePointerId = MotionEvent.INVALID_POINTER_ID
            }
            MotionEvent.ACTION_POINTER_UP -> run {
                val pointerIndex = action.and(MotionEvent.ACTION_POINTER_INDEX_MASK) shr MotionEvent.ACTION_POINTER_INDEX_SHIFT
                val pointerId = event.getPointerId(pointerIndex)
                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    val newPointerIndex = if (pointerIndex == 0) 1 else 0
                    prevX = event.getX(newPointerIndex)
                    prevY = event.getY(newPointerIndex)
                    activePointerId = event.getPointerId(newPointerIndex)
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                activePointerId = MotionEvent.INVALID_POINTER_ID
                return true
            }
        }
        return true
    }

    private fun onZoom(deltaScale: Float) {
        // For example, scale 1.8 with step 1.2 gives 2.16, which is clamped to 2; scale 0.6 with
        // step 0.8 gives 0.48, which is clamped to 0.5.
        val scale = valuesDelegate.scale * deltaScale
        val scaleFactor = max(minimumScale, min(maximumScale, scale))
        zoomListener.onZoom(scaleFactor)
    }

    private fun onTranslate(dx: Float, dy: Float) = zoomListener.onTranslation(dx, dy)


    private inner class ScaleGestureListener : ScaleGestureDetector.OnScaleGestureListener {
        private var prevScaleFactor = 0f
        private var pivotX = 0f
        private var pivotY = 0f

        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            pivotX = detector.focusX
            pivotY = detector.focusY
            // Seeds the value the first onScale step is measured against; with scaling disabled
            // both values stay 1, so every step is neutral.
            prevScaleFactor = if (isScaleEnabled) detector.scaleFactor else 1f
            return isPinchZoomable
        }

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val transformInfo = TransformInfo()
            val scaleFactor = if (isScaleEnabled) detector.scaleFactor else 1.0f
            // Because onScale returns false, the detector keeps measuring against the span at
            // gesture start, so scaleFactor is cumulative. Subtracting the previous cumulative
            // value and adding 1 gives the step; for example, 1.10 then 1.15 gives 1.05.
            transformInfo.deltaScale = scaleFactor + 1.0f - this.prevScaleFactor
            this.prevScaleFactor = scaleFactor
            // Pan during a pinch is the movement of the focal point between two scale events.
            transformInfo.deltaX = if (isTranslateEnabled) detector.focusX - this.pivotX else 0.0f
            transformInfo.deltaY = if (isTranslateEnabled) detector.focusY - this.pivotY else 0.0f
            this.pivotX = detector.focusX
            this.pivotY = detector.focusY
            transformInfo.pivotX = this.pivotX
            transformInfo.pivotY = this.pivotY
            onZoom(transformInfo.deltaScale)
            onTranslate(transformInfo.deltaX, transformInfo.deltaY)
            // Returns false because isPinchZoomable is true, so the detector keeps its reference
            // span, as the deltaScale step requires.
            return !isPinchZoomable
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
        }
    }

    private inner class TransformInfo {
        internal var deltaScale: Float = 0f
        internal var deltaX: Float = 0f
        internal var deltaY: Float = 0f
        internal var pivotX: Float = 0f
        internal var pivotY: Float = 0f
    }

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            return true
        }
    }
}
