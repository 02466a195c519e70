/*
 * Shows one of three item panels (filters, frames, stickers) inside a bottom sheet, with the
 * others hidden. select loads a list into the panel matching the list's item type, clears its
 * selection and sends item taps to selectListener. The Done button hands the current panel's
 * selected item to doneListener, and the title and back buttons collapse the sheet. At
 * construction the filters panel is loaded and becomes current.
 */
package com.lordevio.ui.tools.widget.bottom

import android.content.Context
import android.util.AttributeSet
import com.lordevio.core.extensions.gone
import com.lordevio.core.extensions.show
import com.lordevio.core.items.Filter
import com.lordevio.core.items.Frame
import com.lordevio.core.items.Item
import com.lordevio.core.items.Sticker
import kotlinx.android.synthetic.main.v2_layout_tools_items.view.*
import stop.motion.app.R

class BottomItemsView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : BottomSheetCardView(context, attrs, defStyleAttr) {

    // Only the current panel stays visible; the others are hidden
    var currentItems: ItemsRecyclerView? = null
        set(value) {
            filtersPanel.gone()
            framesPanel.gone()
            stickersPanel.gone()
            field = value
            value?.show()
        }
    var doneListener: ((Item?) -> Unit)? = null
    var selectListener: ((Item?) -> Unit)? = null
    var canSelected = true

    init {
        inflate(context, R.layout.v2_layout_tools_items, this)
        // The first entry of Filter.items() is skipped, so it never appears in the panel.
        val filters = Filter.items().toList().drop(1)
        filtersPanel.run {
            setItems(filters, this)
        }
        done.setOnClickListener {
            // If no panel is current yet, doneListener receives null.
            val item = currentItems?.selected
            doneListener?.invoke(item)
        }
        title.setOnClickListener {

            collapse()
        } //close listener
        back.setOnClickListener { collapse() }  //close listener

    }

    fun disableSelectedItem() {
        currentItems?.disableSelectedItem()
    }

    private fun setItems(list: List<Item>, itemsRecyclerView: ItemsRecyclerView) {
        // Assigning through the setter hides all three panels and then shows only this one.
        currentItems = itemsRecyclerView
        currentItems?.setItems(list)
        currentItems?.disableSelectedItem()

        currentItems?.setListener {
            selectListener?.invoke(it)
        }
    }

    fun select(list: List<Item>) {
        // The panel is picked from the first element only, so an empty list throws
        // NoSuchElementException. A first item of any other type changes nothing, not even the
        // title.
        when (list.first()) {
            is Filter -> {
                setItems(list, filtersPanel)
                title.text = resources.getString(R.string.edit_filters)
            }
            is Frame -> {
                setItems(list, framesPanel)
                title.text = resources.getString(R.string.edit_frames)
            }

            is Sticker -> {
                setItems(list, stickersPanel)
                title.text = resources.getString(R.string.edit_stickers)
            }
        }
    }
}
