package com.lordevio.ui.edit.widget.drag

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.ui.edit.widget.adapter.SpacingRecyclerViewAdapter

/**
 * Lets the items of a horizontal list be dragged (started by the adapter, not by a long press)
 * onto each other; the space items stay in place. Each move is reported once the drag ends, from
 * where the item was picked up to where it was dropped.
 */
class SimpleItemTouchHelperCallback(private val adapter: ItemTouchHelperAdapter) : ItemTouchHelper.Callback() {

    private var from = RecyclerView.NO_POSITION
    private var to = RecyclerView.NO_POSITION

    override fun isLongPressDragEnabled() = false

    override fun isItemViewSwipeEnabled() = false

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        if (viewHolder.itemViewType == SpacingRecyclerViewAdapter.TYPE_ITEM)
            makeMovementFlags(ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0)
        else 0

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        if (target.itemViewType != SpacingRecyclerViewAdapter.TYPE_ITEM) return false
        to = target.adapterPosition
        return true
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            from = viewHolder.adapterPosition
            to = from
            adapter.onItemDragStart()
        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        if (from != RecyclerView.NO_POSITION) {
            if (from != to && to != RecyclerView.NO_POSITION) adapter.onItemMove(from, to)
            adapter.onItemDragEnd()
        }
        from = RecyclerView.NO_POSITION
        to = RecyclerView.NO_POSITION
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        adapter.onItemDismiss(viewHolder.adapterPosition)
    }
}
