/*
 * A horizontal frame strip that ignores touches, built on BaseRecyclerSeekView. It owns a
 * FrameAdapter, a horizontal LinearLayoutManager and an OffsetUtils built on that same manager.
 * Frames go in through setFrames and come back out through frames(), which offset() hands to
 * OffsetUtils.
 */
package com.lordevio.ui.edit.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.BaseRecyclerSeekView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.ui.base.extensions.dimen
import com.lordevio.ui.base.extensions.getDisplayWidth
import com.lordevio.ui.edit.player.SourceComposite
import com.lordevio.ui.edit.widget.adapter.FrameAdapter
import com.lordevio.ui.edit.widget.adapter.SpacingRecyclerViewAdapter
import com.lordevio.ui.edit.widget.model.FrameModelView
import com.lordevio.ui.edit.widget.model.OffsetUtils
import stop.motion.app.R
import kotlin.math.roundToInt

class PreviewView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseRecyclerSeekView(context, attrs, defStyleAttr) {
    private var frameAdapter = FrameAdapter(context)
    private val llm = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    /**
     * Built on the same llm that becomes this view's layout manager, so offsets come from the
     * positions that manager actually lays out.
     */
    private val offsetCalculator = OffsetUtils(context, llm)

    init {
        val screenSize = getDisplayWidth(context)
        // For a display width of 1080 and a frame size of 100 this gives 16.2, rounded to 16; the
        // pool then keeps 17 item views.
        val maxViewsForFrameSize = (screenSize * 1.5f / dimen(context, R.dimen.edit_frame_size)).roundToInt()
        recycledViewPool.setMaxRecycledViews(SpacingRecyclerViewAdapter.TYPE_ITEM, maxViewsForFrameSize + 1)
        layoutManager = llm
        adapter = frameAdapter
    }

    /**
     * Ignores the SourceComposite and reports false, so frames reach this view only through
     * setFrames.
     */
    override fun updateAdapter(sourceComposite: SourceComposite): Boolean = false

    override fun frames(): List<FrameModelView>? = frameAdapter.models

    fun setFrames(frames: List<FrameModelView>) = frameAdapter.update(frames)

    override fun offset(): Int = offsetCalculator.offset(frames())


    /** Switches off the touch handling of BaseRecyclerSeekView. */

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(e: MotionEvent): Boolean = false

}
