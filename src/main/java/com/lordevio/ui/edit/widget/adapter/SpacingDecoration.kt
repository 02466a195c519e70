package com.lordevio.ui.edit.widget.adapter

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Leaves before each model the gap between it and the model before it, as the models' px set it
 * (the spacing between segments).
 */
class SpacingDecoration(val context: Context) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, 0, 0)
        val adapter = parent.adapter as? SpacingRecyclerViewAdapter<*> ?: return
        val models = adapter.models ?: return
        val position = adapter.adapterToModel(parent.getChildAdapterPosition(view))
        if (position in 1 until models.size) {
            outRect.left = (models[position].startPx - models[position - 1].endPx).coerceAtLeast(0)
        }
    }
}
