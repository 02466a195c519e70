package com.lordevio.ui.stopmo.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import com.lordevio.ui.base.adapter.BaseRecyclerViewAdapter
import java.io.File
import stop.motion.app.R

class StopMotionPreviewsAdapter(val context: Context) : BaseRecyclerViewAdapter<File, ItemGalleryViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    var deleteListener: ((position: Int, file: File) -> Unit)? = null

    // changes are diffed against the previous list and dispatched to updateCallback
    override var models: List<File>? = null
        set(value) {
            // The diff runs before field is reassigned so that it compares the old list with the
            // new one.
            val result = DiffUtil.calculateDiff(SimpleDiff(field, value))
            field = value
            result.dispatchUpdatesTo(updateCallback)
        }

    /**
     * Setting this rebinds both the old and the new position. The same value notifies that item
     * twice.
     */
    var selectPosition: Int = 0
        set(value) {
            val old = field
            field = value
            updateCallback.onChangedPositions(old, value)
        }

    private var selectedHolder: ItemGalleryViewHolder? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemGalleryViewHolder {
        val view = inflater.inflate(R.layout.v2_stopmotion_gallery_item, parent, false)
        // deleteListener is captured when the holder is created, so holders made before it is set
        // keep null.
        return ItemGalleryViewHolder(view, deleteListener)
    }

    override fun onBindViewHolder(holder: ItemGalleryViewHolder, position: Int) {
        holder.bind(getItem(position))
        holder.setSelection(position == selectPosition)
        // The selected holder is remembered so that a click can unselect it directly.
        if (position == selectPosition) selectedHolder = holder
        holder.view.setOnClickListener {
            // Uses the holder's current position, which a removal above it shifts without a
            // rebind. The setter also notifies both rows.
            selectPosition = holder.adapterPosition
            selectedHolder?.setSelection(false)
            selectedHolder = holder
            selectedHolder?.setSelection(true)
        }
    }

    private val updateCallback = object : HeadUpdateAdapter() {
        override fun onRemoved(position: Int, count: Int) {
            super.onRemoved(position, count)
            val nextSelect = position - 1
            // Removing the selected item moves the selection to the previous one. For example,
            // removing 3 selects 2, and removing 0 keeps 0. This is skipped when no item is left.
            // Removing items before the selected one shifts it with its item.
            if (itemCount > 0 && position == selectPosition) selectPosition = if (nextSelect < 0) 0 else nextSelect
            else if (position < selectPosition) selectPosition -= count
        }
    }

    /**
     * Forwards each DiffUtil update to the matching RecyclerView notify call.
     */
    abstract inner class HeadUpdateAdapter : UpdateAdapter {
        override fun onInserted(position: Int, count: Int) = notifyItemRangeInserted(position, count)

        override fun onRemoved(position: Int, count: Int) = notifyItemRangeRemoved(position, count)

        override fun onMoved(fromPosition: Int, toPosition: Int) = notifyItemMoved(fromPosition, toPosition)

        override fun onChanged(position: Int, count: Int, payload: Any?) = notifyItemRangeChanged(position, count, payload)

        override fun onChangedPositions(vararg positions: Int) {
            positions.forEach { notifyItemChanged(it) }
        }
    }

    interface UpdateAdapter : ListUpdateCallback {
        fun onChangedPositions(vararg positions: Int)
    }
}
