/*
 * Maps adapter rows to model indexes by a fixed offset of one, with the two space rows wrapped
 * around the models. Subclasses create and bind the item and space holders and apply new models
 * through updateWithDiff. updateAdapter forwards diff results shifted by the same offset.
 * SpacingDecoration and SimpleItemTouchHelperCallback rely on the same row layout and on
 * TYPE_ITEM.
 */
package com.lordevio.ui.edit.widget.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.ui.edit.widget.holder.SpaceViewHolder
import com.lordevio.ui.edit.widget.model.FrameModelView

/**
 * Lists the models between two space items: adapter position 0 and the last one are spaces, so
 * model i sits at adapter position i + 1.
 */
abstract class SpacingRecyclerViewAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A null list counts as empty, so itemCount is then 2 and only the two spaces show.
     */
    var models: List<FrameModelView>? = null

    /**
     * Passes list updates on with the leading space counted in.
     */
    val updateAdapter = object : ListUpdateCallback {
        // Example: a model inserted at index 0 is announced at adapter position 1, just after the
        // leading space.
        override fun onInserted(position: Int, count: Int) = notifyItemRangeInserted(modelToAdapter(position), count)
        override fun onRemoved(position: Int, count: Int) = notifyItemRangeRemoved(modelToAdapter(position), count)
        override fun onMoved(fromPosition: Int, toPosition: Int) =
            notifyItemMoved(modelToAdapter(fromPosition), modelToAdapter(toPosition))

        override fun onChanged(position: Int, count: Int, payload: Any?) =
            notifyItemRangeChanged(modelToAdapter(position), count, payload)
    }

    fun adapterToModel(position: Int) = position - 1

    fun modelToAdapter(position: Int) = position + 1

    /**
     * Expects an item row; for example, row 3 reads models[2].
     */
    fun getItem(position: Int): FrameModelView = models!![adapterToModel(position)]

    abstract fun onCreateViewItemHolder(parent: ViewGroup): VH

    abstract fun onBindViewItemHolder(holder: VH, position: Int, positionInModel: Int)

    abstract fun onCreateViewSpaceHolder(parent: ViewGroup): SpaceViewHolder

    abstract fun updateWithDiff(models: List<FrameModelView>)

    /**
     * Example: three models give five rows, with the spaces at rows 0 and 4.
     */
    override fun getItemCount() = (models?.size ?: 0) + 2

    override fun getItemViewType(position: Int) =
        if (position == 0 || position == itemCount - 1) TYPE_SPACE else TYPE_ITEM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == TYPE_SPACE) onCreateViewSpaceHolder(parent) else onCreateViewItemHolder(parent)

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Space rows get no binding; item holders get both the adapter row and the model index.
        if (getItemViewType(position) == TYPE_ITEM) onBindViewItemHolder(holder as VH, position, adapterToModel(position))
    }

    companion object {
        const val TYPE_SPACE = 1
        const val TYPE_ITEM = 2
    }
}
