/*
 * Shows a horizontally scrolling strip of frame thumbnails built from a SourceComposite, with
 * outlines around each group of contiguous frames and a close mark on frames tagged as last. Taps
 * are fed to a gesture detector through an item touch listener that never intercepts, so scrolling
 * still works. A confirmed tap near the top-right corner of a last frame is passed to
 * removeListener. Flings are reported to the inherited flingDetector only between attach and
 * detach.
 */
package com.lordevio.ui.cut.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.core.view.GestureDetectorCompat
import androidx.recyclerview.widget.BaseSimpleSeekView
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.core.utils.Dev
import com.lordevio.ui.base.extensions.dimen
import com.lordevio.ui.base.extensions.getBounds
import com.lordevio.ui.base.extensions.getDp
import com.lordevio.ui.base.extensions.getDisplayWidth
import com.lordevio.ui.edit.player.SourceComposite
import com.lordevio.ui.edit.widget.adapter.FrameAdapter
import com.lordevio.ui.edit.widget.adapter.SpacingDecoration
import com.lordevio.ui.edit.widget.adapter.SpacingRecyclerViewAdapter
import com.lordevio.ui.edit.widget.helper.FlingDetector
import com.lordevio.ui.edit.widget.model.FrameModelView
import com.lordevio.ui.edit.widget.model.SegmentMapToFrames
import com.lordevio.ui.edit.widget.property.PropertyDraw
import stop.motion.app.R

class CutSeekView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseSimpleSeekView(context, attrs, defStyleAttr), FlingDetector.OnFlingDelegate {

    /**
     * Set on each adapter update; outlines and close marks are drawn only when there is more than
     * one segment.
     */
    private var segmentsCount: Int = 0
    private val spacingDecoration = SpacingDecoration(context)
    private var frameAdapter = FrameAdapter(context)
    private val frameMap = SegmentMapToFrames(context, true)
    val gestureDetectorCompat = GestureDetectorCompat(context, RecyclerViewOnGestureListener())
    private var propertyHeight = getDp(36f)
    val draw = PropertyDraw(context, propertyHeight)
    /**
     * Returning false lets the RecyclerView keep handling scrolls while the detector still sees
     * every event.
     */
    private val touchListener = object : OnItemTouchListener {
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            gestureDetectorCompat.onTouchEvent(e)
            return false
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
    }
    private val childBound = RectF()
    private val borderRect = RectF()
    var removeListener: ((FrameModelView) -> Unit)? = null

    init {
        val displayWidth = getDisplayWidth(context)
        val itemWidth = dimen(context, R.dimen.edit_frame_size)
        // For example, a 1080 px display and 120 px items give round(1620 / 120) = 14, plus 1, so
        // 15 views are pooled.
        val count = Math.round(displayWidth * 1.5f / itemWidth) + 1
        // Pool size for frame views (view type 2): enough to cover 1.5 screen widths
        recycledViewPool.setMaxRecycledViews(SpacingRecyclerViewAdapter.TYPE_ITEM, count)
        setHasFixedSize(true)
        addItemDecoration(spacingDecoration)
        addOnItemTouchListener(touchListener)
        adapter = frameAdapter
    }


    /**
     * Returns true when the adapter already held models before this call, so the first update
     * returns false. The frames are produced by frameMap from the composite's segments.
     */
    override fun updateAdapter(sourceComposite: SourceComposite): Boolean {
        val hadFrames = frameAdapter.models != null
        segmentsCount = sourceComposite.segments.size
        val frames = frameMap.frames(sourceComposite, 2000)
        frameAdapter.update(frames)
        return hadFrames
    }

    /**
     * Models are returned only while frameAdapter is the installed adapter, and null otherwise.
     */
    override fun frames(): List<FrameModelView>? = when (adapter) {
        frameAdapter -> frameAdapter.models
        else -> null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        flingDetector.register(this)
        // The listener reports the fling and returns false, so the RecyclerView still performs its
        // normal fling.
        onFlingListener = object : OnFlingListener() {
            override fun onFling(velocityX: Int, velocityY: Int): Boolean {
                flingDetector.onFling()
                return false
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        flingDetector.unregister()
        onFlingListener = null
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (segmentsCount > 1) {
            val count = childCount
            // borderRect.left persists across iterations and moves only when a new run starts,
            // while right follows each child. For example, with frames A 0–100, B 100–200 and C
            // 250–350, the first outline spans 0–200 and is drawn at B because C's start of 250
            // leaves a gap. The second outline spans 250–350 and is drawn at C because no child
            // follows it.
            for (i in 0 until count) {
                val child = getChildAt(i) as? ImageView ?: continue
                val model = child.getTag(R.id.frame_model) as? FrameModelView ?: continue
                Dev.e(model)
                child.getBounds(childBound)
                borderRect.top = childBound.top
                borderRect.bottom = childBound.bottom
                borderRect.right = childBound.right
                // A segment's border starts where the previous frame is not contiguous with this one
                if (i == 0) borderRect.left = childBound.left
                if (i > 0) {
                    val previousModel: FrameModelView? = getChildAt(i - 1)
                        .getTag(R.id.frame_model) as? FrameModelView
                    if (previousModel != null) {
                        if (previousModel.endPx != model.startPx) borderRect.left = childBound.left
                    } else {
                        borderRect.left = childBound.left
                    }
                }
                // ...and is drawn once the segment ends (gap or no next frame)
                val nextModel: FrameModelView? = if (i < count - 1)
                    getChildAt(i + 1).getTag(R.id.frame_model) as? FrameModelView else null
                if (nextModel != null) {
                    if (model.endPx < nextModel.startPx)
                        draw.drawStroke(canvas, borderRect)
                } else {
                    draw.drawStroke(canvas, borderRect)
                }

                // The close mark uses the outline rectangle as it stands at this child, not the
                // child's own bounds.
                val isLast = child.getTag(R.id.frame_is_last) as? Boolean
                if (isLast == true)
                    draw.drawClose(canvas, borderRect)
            }
        }
    }


    private inner class RecyclerViewOnGestureListener : GestureDetector.SimpleOnGestureListener() {
        val paddingClose = getDp(14)
        val childBound = RectF()
        val closeBound = RectF()
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            val x = e.x
            val y = e.y
            // Children are checked from the last one down, and only ImageView children are tested.
            // The hit box is a square of 2 × 14 dp centred on the child's top-right corner, so a
            // tap slightly outside the thumbnail still counts. A hit consumes the tap only when
            // the frame's model is last; otherwise the search continues.
            for (index in childCount - 1 downTo 0) {
                val child = getChildAt(index)
                if (child is ImageView) {
                    child.getBounds(childBound)
                    closeBound.apply {
                        left = childBound.right - paddingClose
                        top = childBound.top - paddingClose
                        right = childBound.right + paddingClose
                        bottom = childBound.top + paddingClose
                    }
                    if (closeBound.contains(x, y)) {
                        (child.getTag(R.id.frame_model) as? FrameModelView)?.let { frame ->
                            if (frame.isLast) {
                                removeListener?.invoke(frame)
                                return true
                            }
                        }
                    }
                }
            }
            // Returns the default result when no close box of a last frame contains the tap.
            return super.onSingleTapConfirmed(e)
        }

        override fun onLongPress(e: MotionEvent) {}
    }
}
