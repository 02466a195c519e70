/*
 * Shows a vertical list of property rows laid over a strip of frames built from a
 * `SourceComposite`. Horizontal scrolling does not move the layout: it is passed to a
 * `PropertiesStateBehavior`, whose offset the base class reads back through `offset()`. Each
 * gesture scrolls on only one axis, chosen through the base class's `direction`. `init` must run
 * first, because until then the adapter and behavior are null and most members do nothing.
 */
package com.lordevio.ui.tools.widget

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import androidx.core.view.GestureDetectorCompat
import androidx.recyclerview.widget.BaseSeek2DimensionRecyclerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lordevio.ui.edit.player.OnPlaybackPositionListener
import com.lordevio.ui.edit.player.SourceComposite
import com.lordevio.ui.edit.player.property.Property
import com.lordevio.ui.edit.player.property.TrackProperty
import com.lordevio.ui.edit.widget.model.FrameModelView
import com.lordevio.ui.edit.widget.model.SegmentMapToFrames
import com.lordevio.ui.edit.widget.model.width
import com.lordevio.ui.edit.widget.property.PropertiesStateBehavior
import com.lordevio.ui.edit.widget.property.PropertiesView
import com.lordevio.ui.tools.widget.adapter.ToolsAdapter

import jp.wasabeef.recyclerview.animators.ScaleInAnimator

class ToolsSeekView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseSeek2DimensionRecyclerView(context, attrs, defStyleAttr), OnPlaybackPositionListener {

    var toolsAdapter: ToolsAdapter? = null
    private val frameMap = SegmentMapToFrames(context, false)
    private var behavior: PropertiesStateBehavior? = null

    /**
     * Before `init`, the getter returns null and the setter silently drops the value.
     */
    var properties: List<Property<*>>?
        get() = toolsAdapter?.models
        set(value) {
            toolsAdapter?.models = value
        }

    fun init(sourceComposite: SourceComposite) {
        val frames = frameMap.frames(sourceComposite, 2000L)
        // The width of the frame strip sets how many cells the behavior can scroll across.
        val maxCells = frames.width()
        behavior = PropertiesStateBehavior(maxCells)

        setItemAnimator(ScaleInAnimator())

        toolsAdapter = ToolsAdapter(
            context = context,
            zoomState = behavior!!,
            frames = frames,
            edgeListener = object : PropertiesView.EdgeListener {
                override fun onEdgeStart() {
                    startDragging()
                }

                override fun onEdge(scrollDx: Float) {
                    scrollBy(scrollDx)
                }

                override fun onEdgeEnd() {
                    endDragging()
                }
            }
        )

        layoutManager = object : LinearLayoutManager(context) {
            // Both axes stay allowed until a direction is locked, after which only that axis can
            // scroll.
            override fun canScrollVertically() =
                direction == Direction.None || direction == Direction.Vertical

            override fun canScrollHorizontally() =
                direction == Direction.None || direction == Direction.Horizontal

            // Horizontal scrolling is consumed by the shared behavior rather than the layout
            override fun scrollHorizontallyBy(
                dx: Int,
                recycler: RecyclerView.Recycler?,
                state: RecyclerView.State?
            ) = behavior?.onScroll(dx) ?: 0

        }
        // The layout manager is set before the adapter, so the adapter is laid out by this custom
        // manager.
        adapter = toolsAdapter
    }


    /**
     * The detector sees every event, but its result is ignored, so the RecyclerView still handles
     * scrolling normally.
     */
    val gestureDetector = GestureDetectorCompat(context, GestureListener())
    override fun onTouchEvent(e: MotionEvent?): Boolean {
        gestureDetector.onTouchEvent(e)
        return super.onTouchEvent(e)
    }

    override fun frames(): List<FrameModelView>? = toolsAdapter?.frames

    override fun offset(): Int = behavior?.offsetValue ?: 0

    /**
     * Matches the property by id, not by identity, and returns that row's view only if it is
     * currently laid out. For example, a matching model at index 3 whose row is off screen gives
     * null.
     */
    fun findView(p: Property<*>): View? = toolsAdapter
        ?.models
        ?.find { it.id == p.id }
        ?.let { toolsAdapter?.models?.indexOf(it) }
        ?.takeIf { it != -1 }
        ?.let { layoutManager?.findViewByPosition(it) }

    /**
     * Only redraws the visible rows whose track URI matches; their data is not rebound.
     */
    fun invalidatePropertiesWith(track: Uri) {
        toolsAdapter
            ?.models
            ?.forEachIndexed { index, property ->
                if (property is TrackProperty && property.uri == track) {
                    layoutManager
                        ?.findViewByPosition(index)
                        ?.invalidate()
                }
            }
    }

    private inner class GestureListener() : GestureDetector.SimpleOnGestureListener() {

        /**
         * Fires only after a tap that is not part of a double tap, and clears the adapter's
         * selection.
         */
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            toolsAdapter?.onSelect(null)
            return super.onSingleTapConfirmed(e)
        }
    }
}
