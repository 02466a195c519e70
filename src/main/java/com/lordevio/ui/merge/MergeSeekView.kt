/*
 * A seek strip that shows one source composite either as frames or as segments by swapping two
 * adapters on the same list, keeping the seek position across the swap. updateAdapter fills both
 * adapters from one SegmentMapToFrames. Selecting a frame selects its segment and switches to
 * segment view. Segment drag and swipe go through the item touch helper to moveListener and
 * removeListener. A gesture detector watches every touch without consuming it; in segment view a
 * confirmed tap either hits a segment's close icon, lands on a segment, or toggles back to frames.
 * skipTouchDetect links the frame-select listener and the tap handler, so the next confirmed tap
 * after a selection does not toggle straight back.
 */
package com.lordevio.ui.merge

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GestureDetectorCompat
import androidx.recyclerview.widget.BaseSimpleSeekView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.ui.base.extensions.getDp
import com.lordevio.ui.edit.player.SourceComposite
import com.lordevio.ui.edit.widget.adapter.FrameAdapter
import com.lordevio.ui.edit.widget.adapter.SegmentAdapter
import com.lordevio.ui.edit.widget.adapter.SpacingDecoration
import com.lordevio.ui.edit.widget.drag.ItemTouchHelperAdapter
import com.lordevio.ui.edit.widget.drag.SimpleItemTouchHelperCallback
import com.lordevio.ui.edit.widget.helper.FlingDetector
import com.lordevio.ui.edit.widget.model.FrameModelView
import com.lordevio.ui.edit.widget.model.indexOfSegment
import com.lordevio.ui.edit.widget.model.SegmentMapToFrames
import editor.video.motion.fast.slow.R

class MergeSeekView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseSimpleSeekView(context, attrs, defStyleAttr), FlingDetector.OnFlingDelegate {

    private val spacingDecoration = SpacingDecoration(context)
    private var frameAdapter: FrameAdapter = FrameAdapter(context)
    private var segmentAdapter: SegmentAdapter = SegmentAdapter(context)
    private val frameMap: SegmentMapToFrames = SegmentMapToFrames(context, true)
    /**
     * The callback is built around segmentAdapter, so drag and swipe results reach the segment
     * adapter's listeners even though the helper is attached to the whole list.
     */
    private val touchCallback = SimpleItemTouchHelperCallback(segmentAdapter)
    private val itemTouchHelper = ItemTouchHelper(touchCallback)
    val gestureDetectorCompat = GestureDetectorCompat(context, RecyclerViewOnGestureListener())

    private val touchListener = object : RecyclerView.OnItemTouchListener {
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            // Returning false means the detector only observes: scrolling, item clicks and the
            // touch helper still receive every event.
            gestureDetectorCompat.onTouchEvent(e)
            return false
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) = Unit
        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) = Unit
    }

    /**
     * Set by frame selection and cleared by the next confirmed tap.
     */
    var skipTouchDetect: Boolean = false
    var moveListener: ((from: Int, to: Int) -> Unit)? = null
    var removeListener: ((position: Int) -> Unit)? = null
    var toggleListener: (() -> Unit)? = null
    /**
     * Replaced on every updateAdapter call with the first generated frame.
     */
    var firstFrame: FrameModelView? = null

    init {
        setHasFixedSize(true)
        addItemDecoration(spacingDecoration)
        addOnItemTouchListener(touchListener)
        adapter = frameAdapter
        itemTouchHelper.attachToRecyclerView(this)
        segmentAdapter.startDragListener = { holder ->
            itemTouchHelper.startDrag(holder)
        }
        // Drag start and end bracket the gesture with setMove and setLock. onItemMove always
        // returns true and only reports the positions to moveListener.
        segmentAdapter.editListener = (object : ItemTouchHelperAdapter {
            override fun onItemDragStart() {
                setMove(true)
                setLock(true)
            }

            override fun onItemDragEnd() {
                setMove(false)
                setLock(false)
            }

            override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
                moveListener?.invoke(fromPosition, toPosition)
                return true
            }

            override fun onItemDismiss(position: Int) {
                removeListener?.invoke(position)
            }
        })
        // This runs while frames are shown, so toggle switches to segment view with the frame's
        // segment already selected. The frame index is mapped to a segment model index, then to an
        // adapter position.
        frameAdapter.selectListener = { model ->
            val segmentSelect = model.indexOfSegment(segmentAdapter.models)
            segmentAdapter.positionSelected = segmentAdapter.modelToAdapter(segmentSelect)
            skipTouchDetect = true
            toggle()
        }
    }

    override fun updateAdapter(sourceComposite: SourceComposite): Boolean {
        // Computed before filling the adapters: false only when neither adapter had models yet,
        // true on later calls.
        val isUpdate = frameAdapter.models != null || segmentAdapter.models != null
        val frames = frameMap.frames(sourceComposite, 2000L)
        frameAdapter.updateWithDiff(frames)
        // Needs at least one frame, since an empty result makes frames[0] throw.
        firstFrame = frames[0]
        segmentAdapter.updateWithDiff(frameMap.segments(sourceComposite))
        return isUpdate
    }

    /**
     * Returns the models of whichever adapter is current, or null if another adapter was set.
     */
    override fun frames(): List<FrameModelView>? {
        return when (adapter) {
            frameAdapter -> frameAdapter.models
            segmentAdapter -> segmentAdapter.models
            else -> null
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        flingDetector.register(this)
        // Returning false leaves the list's own fling in place; the fling detector is only
        // notified.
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

    private inner class RecyclerViewOnGestureListener : GestureDetector.SimpleOnGestureListener() {
        /**
         * Widens the hit area 14dp to the right and above, where the close icon overhangs the
         * item's top-right corner.
         */
        val paddingClose = getDp(14)
        val closeRect = Rect()
        override fun onLongPress(e: MotionEvent) = Unit
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            return if (skipTouchDetect) {
                skipTouchDetect = false
                super.onSingleTapConfirmed(e)
            } else if (!skipTouchDetect && isSegment()) {
                val x = e.x.toInt()
                val y = e.y.toInt()
                var touchHandled = false
                // Checks children from last to first and stops at the first one that handles the
                // tap.
                for (i in childCount - 1 downTo 0) {
                    val child = getChildAt(i)
                    if (!touchHandled && child != null) {
                        val translX = child.translationX
                        val translY = child.translationY
                        if (child is ConstraintLayout) {
                            // Bounds include translation, so items moved during a drag animation
                            // are hit where they are drawn.
                            if (x >= child.left + translX) {
                                if (x <= child.right + translX + paddingClose) {
                                    if (y >= child.top + translY - paddingClose) {
                                        if (y <= child.bottom + translY) {
                                            // With no scroll, the drawing rect starts at 0,0 with
                                            // the icon's size. It is then centred on the item's
                                            // top-right corner, using the width for both axes.
                                            // Example: right 300, top 10, no translation and a
                                            // 40px icon give 280..320 by -10..30.
                                            child.findViewById<ImageView>(R.id.close).getDrawingRect(closeRect)
                                            closeRect.offset(
                                                (child.right.toFloat() + translX - closeRect.width() / 2.0f).toInt(),
                                                (child.top.toFloat() + translY - closeRect.width() / 2.0f).toInt()
                                            )
                                            // A visible icon under the tap has its click listeners
                                            // invoked directly, and no toggle follows.
                                            if (child.findViewById<ImageView>(R.id.close).visibility == View.VISIBLE && closeRect.contains(
                                                    x,
                                                    y
                                                )
                                            ) {
                                                child.findViewById<ImageView>(R.id.close).callOnClick()
                                                touchHandled = true
                                            } else {
                                                // A tap on the item body outside the icon returns at
                                                // once, so segment view stays open.
                                                if (x >= child.left + translX) {
                                                    if (x <= child.right + translX) {
                                                        if (y >= child.top + translY) {
                                                            if (y <= child.bottom + translY) {
                                                                return super.onSingleTapConfirmed(e)
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // A tap that hit no segment, such as empty space, switches back to frames.
                if (touchHandled) {
                    true
                } else {
                    toggle()
                    super.onSingleTapConfirmed(e)
                }
            } else {
                // In frame view taps fall through; frame selection is handled by
                // frameAdapter.selectListener.
                super.onSingleTapConfirmed(e)
            }
        }
    }

    fun isFrames() = adapter == frameAdapter
    fun isSegment() = adapter == segmentAdapter

    fun toggle() {
        // Read before the swap and restored with seek afterwards, so both views show the same
        // position. The lock set here is released 150 ms later by a posted action, and
        // toggleListener is then notified.
        val position = positionMs()
        setLock(true)
        if (adapter == frameAdapter) {
            adapter = segmentAdapter
        } else {
            adapter = frameAdapter
        }
        seek(position)
        postDelayed({ setLock(false) }, 150)
        toggleListener?.invoke()
    }
}
