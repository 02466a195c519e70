/*
 * A horizontal RecyclerView whose methods delegate to an ItemsAdapter. Its saved state is a Bundle
 * that holds the RecyclerView's own state together with the adapter's selected position. On
 * restore it reselects that position and calls the adapter's listener again with the restored
 * item, so the owner learns of the selection without a tap.
 */
package com.lordevio.ui.tools.widget.bottom

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.core.items.Item
import com.lordevio.ui.tools.widget.bottom.adapter.ItemsAdapter

class ItemsRecyclerView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private val itemsAdapter = ItemsAdapter(context)

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapter = itemsAdapter
    }

    fun setItems(list: List<Item>) {
        itemsAdapter.setModels(list)
    }

    fun setListener(clickListener: ((Item) -> Unit)?) {
        itemsAdapter.setListener(clickListener)
    }

    fun restore() {
        itemsAdapter.restore()
    }

    fun disableSelectedItem() {
        itemsAdapter.disableItem()
    }

    val selected: Item?
        get() = itemsAdapter.getSelectedShowcase()

    override fun onSaveInstanceState(): Parcelable {
        val bundle = Bundle()
        bundle.putParcelable(KEY_SUPER, super.onSaveInstanceState())
        bundle.putInt(KEY_POSITION, itemsAdapter.getSelected())
        return bundle
    }

    override fun onRestoreInstanceState(bundle: Parcelable) {
        // State that is not a Bundle was not written by onSaveInstanceState here, so it goes
        // straight to the superclass.
        if (bundle !is Bundle) {
            super.onRestoreInstanceState(bundle)
            return
        }
        // A missing position key yields 0.
        val position = bundle.getInt(KEY_POSITION)
        itemsAdapter.setSelected(position)
        itemsAdapter.getSelectedShowcase()?.let {
            // The listener fires before the superclass state is restored.
            itemsAdapter.getListener()?.invoke(it)
        }
        super.onRestoreInstanceState(bundle.getParcelable(KEY_SUPER))
    }

    companion object {

        const val KEY_SUPER = "superState"
        const val KEY_POSITION = "position"
    }
}
