/*
 * Lists collage grids as GridPreviewView items and keeps one of them highlighted. The selection
 * changes in two ways. A tap stores the position, reports the Grid through callback and flips the
 * highlight directly on the remembered holder. selectLayoutModel, meant for changes from outside,
 * moves selectPosition and asks RecyclerView to rebind the old and new rows so onBindViewHolder
 * redraws them. selectedHolder tracks the holder last bound or tapped at the selected position.
 */
package com.lordevio.ui.collage.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.ui.base.adapter.BaseRecyclerViewAdapter
import com.lordevio.ui.collage.provider.Grid
import com.lordevio.ui.collage.widget.preview.GridPreviewView
import stop.motion.app.R

class LayoutsAdapter(
    layouts: List<Grid>,
    val callback: (Grid) -> Unit
) :
    BaseRecyclerViewAdapter<Grid, LayoutsAdapter.LayoutPreviewViewHolder>() {

    private var selectedHolder: LayoutPreviewViewHolder? = null

    var selectPosition = 0

    /**
     * Only the two affected rows are rebound: moving from 0 to 3 calls notifyItemChanged for 0 and
     * then 3, and the same grid again does nothing.
     */
    fun selectLayoutModel(layout: Grid) {
        val position = models!!.indexOf(layout)

        if (selectPosition != position) {
            val prevSelected = selectPosition
            selectPosition = position
            notifyItemChanged(prevSelected)
            notifyItemChanged(position)
        }
    }

    init {
        models = layouts
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): LayoutPreviewViewHolder {
        return LayoutPreviewViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.collage_item_layout, parent, false)
        )
    }

    override fun onBindViewHolder(holder: LayoutPreviewViewHolder, position: Int) {
        holder.bind(models!![position])
        holder.setSelection(position == selectPosition)
        // Remembering this holder lets a later tap clear its highlight without a rebind.
        if (position == selectPosition) selectedHolder = holder

        // The listener keeps the position from this bind; the next bind of the holder installs a
        // new listener.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                selectPosition = position
                callback(models!![position])


                selectedHolder?.setSelection(false)
                selectedHolder = holder
                selectedHolder?.setSelection(true)
            }

        })
    }

    inner class LayoutPreviewViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * The root view of collage_item_layout must be a GridPreviewView, or this cast throws
         * ClassCastException.
         */
        private val layoutView = itemView as GridPreviewView

        fun bind(layout: Grid) {
            layoutView.setGrid(layout)
        }

        fun setSelection(isSelection: Boolean) {
            layoutView.setSelected(isSelection)
        }
    }
}
