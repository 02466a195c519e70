/*
 * Drives a reorderable segment strip. Item holders are inflated from a layout, and space holders
 * use half the display width. Selection is tracked in two places: positionSelected decides the
 * highlight at bind time, and lastSelectedHolder lets the next tap clear the old highlight. Moves,
 * dismissals and drag start and end are passed on to editListener, with positions converted
 * through adapterToModel. This adapter does not change its own models there; new lists come in
 * through updateWithDiff.
 */
package com.lordevio.ui.edit.widget.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import com.lordevio.ui.base.extensions.dimenInt
import com.lordevio.ui.base.extensions.getDisplayWidth
import com.lordevio.ui.edit.widget.drag.ItemTouchHelperAdapter
import com.lordevio.ui.edit.widget.holder.SectorViewHolder
import com.lordevio.ui.edit.widget.holder.SpaceViewHolder
import com.lordevio.ui.edit.widget.model.FrameModelView
import stop.motion.app.R

class SegmentAdapter(val context: Context) : SpacingRecyclerViewAdapter<SectorViewHolder>(), ItemTouchHelperAdapter {
    private val frameSize = dimenInt(context, R.dimen.edit_frame_size)
    private val screenWidth = getDisplayWidth(context)

    private val inflater = LayoutInflater.from(context)

    /**
     * An adapter position, compared directly with the bind position and set from
     * holder.adapterPosition.
     */
    var positionSelected = 0
    var startDragListener: ((SectorViewHolder) -> Unit)? = null
    var editListener: ItemTouchHelperAdapter? = null

    private var lastSelectedHolder: SectorViewHolder? = null

    /**
     * A tap on a different holder clears the old highlight, marks the new holder and records its
     * position. A tap on any holder, including the one already selected, still calls
     * startDragListener.
     */
    private var onSelectListener: (SectorViewHolder) -> Unit = { holder ->
        if (holder != lastSelectedHolder) {
            lastSelectedHolder?.apply {
                setSelected(false)
            }
            holder.setSelected(true)
            lastSelectedHolder = holder
            positionSelected = holder.adapterPosition
        }

        startDragListener?.invoke(holder)
    }


    /**
     * Only forwards to startDragListener and leaves the selection as it is.
     */
    var onDragListener: (SectorViewHolder) -> Unit = { holder ->
        startDragListener?.invoke(holder)
    }

    /**
     * Goes through onItemDismiss, which converts the position and reports it to editListener; the
     * item is not removed here.
     */
    private var onCloseListener: (SectorViewHolder) -> Unit = { holder ->
        onItemDismiss(holder.adapterPosition)
    }

    override fun onBindViewItemHolder(holder: SectorViewHolder, position: Int, positionInModel: Int) {
        val item = getItem(position)
        val selected = position == positionSelected
        // Records the holder that currently shows the selected position, so the next tap
        // un-highlights that holder even after views have been recycled.
        if (selected) lastSelectedHolder = holder
        holder.bind(
            item = item,
            selected = selected,
            selectListener = onSelectListener,
            specialDragListener = onDragListener,
            closeListener = onCloseListener
        )
    }

    override fun onCreateViewItemHolder(parent: ViewGroup): SectorViewHolder {
        val view = inflater.inflate(R.layout.v2_cut_layout_sector, parent, false)
        return SectorViewHolder(view)
    }

    override fun onCreateViewSpaceHolder(parent: ViewGroup): SpaceViewHolder =
        SpaceViewHolder(SpaceViewHolder.createView(context, screenWidth / 2, frameSize))

    override fun updateWithDiff(models: List<FrameModelView>) {
        if (this.models == null) {
            this.models = models
            notifyDataSetChanged()
        }

        val diffResults = DiffUtil.calculateDiff(
            FrameModelView.DiffUtil(models, this.models), true
        )
        this.models = models
        diffResults.dispatchUpdatesTo(updateAdapter)
    }

    /** implementation [ItemTouchHelperAdapter] */

    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        // Returns true even when editListener is null, which tells the touch helper the move was
        // accepted.
        editListener?.onItemMove(adapterToModel(fromPosition), adapterToModel(toPosition))
        return true
    }

    override fun onItemDismiss(position: Int) {
        editListener?.onItemDismiss(adapterToModel(position))
    }

    override fun onItemDragStart() {
        // With no editListener set, the drag start and end notifications are simply dropped.
        editListener?.onItemDragStart()
    }

    override fun onItemDragEnd() {
        editListener?.onItemDragEnd()
    }
}
