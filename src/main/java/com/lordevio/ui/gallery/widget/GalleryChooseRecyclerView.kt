/*
 * A horizontal list backed by its own ChooseAdapter, with drag-to-reorder handled by an
 * ItemTouchHelper that is driven by ItemMoveCallback.
 */
package com.lordevio.ui.gallery.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import chooser.ChooseAdapter
import touch.ItemMoveCallback

class GalleryChooseRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    val chooseAdapter: ChooseAdapter = ChooseAdapter(context)

    init {
        this.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        this.adapter = chooseAdapter
        this.setHasFixedSize(true)

        val callback = ItemMoveCallback(chooseAdapter)
        val touchHelper =  ItemTouchHelper(callback)

        touchHelper.attachToRecyclerView(this)

        // Gives the adapter the helper's startDrag, so the adapter can start a drag for a view
        // holder of its choosing.
        chooseAdapter.setDragStartListener(touchHelper::startDrag)
    }
}
