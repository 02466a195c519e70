/*
 * Keeps the item list and a single selected index. setModels resets the index, while setSelected,
 * the click handler and restore read or write it. Binding compares each position with that index
 * to choose the preview scale and the title colour. setSelected redraws only the old and new rows.
 * Stickers load from a file path through Glide, and every other item loads from a drawable
 * resource. Rows are built in code, so there is no layout resource to edit.
 */
package com.lordevio.ui.tools.widget.bottom.adapter

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lordevio.core.items.Item
import com.lordevio.core.items.Sticker
import com.lordevio.ui.base.extensions.getDp

/**
 * A row of items (filters, frames or stickers), each shown by its preview and title. A tap selects
 * the item and reports it; the selected one is drawn larger with a white title.
 */
class ItemsAdapter(val context: Context) : RecyclerView.Adapter<ItemsAdapter.ItemViewHolder>() {

    private var models: List<Item> = emptyList()
    private var listener: ((Item) -> Unit)? = null
    /**
     * Any int can be stored here; getSelectedShowcase returns null for NO_SELECTION or any index
     * outside models, such as 5 in a list of 3.
     */
    private var selected = NO_SELECTION

    fun setModels(list: List<Item>) {
        models = list
        // A new list clears the selection, so an old index cannot mark whatever item now sits at
        // that position.
        selected = NO_SELECTION
        notifyDataSetChanged()
    }

    fun setListener(listener: ((Item) -> Unit)?) {
        this.listener = listener
    }

    fun getListener() = listener

    /** Reports the selected item to the listener again, so its owner re-applies it. */
    fun restore() {
        // Nothing happens when no item is selected or no listener is set, and the listener is not
        // told that this is a replay rather than a tap.
        getSelectedShowcase()?.let { listener?.invoke(it) }
    }

    /** Clears the selection. */
    fun disableItem() {
        setSelected(NO_SELECTION)
    }

    fun getSelectedShowcase(): Item? = models.getOrNull(selected)

    fun getSelected() = selected

    fun setSelected(position: Int) {
        val last = selected
        selected = position
        // Only in-range rows are redrawn: moving from 2 to 4 redraws rows 2 and 4, and clearing
        // from 2 to NO_SELECTION redraws row 2 alone.
        if (last in models.indices) notifyItemChanged(last)
        if (position in models.indices) notifyItemChanged(position)
    }

    override fun getItemCount() = models.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // The 64dp square is used both for the preview and as the title's width, so the title
        // never gets wider than the image above it.
        val size = getDp(64f).toInt()
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            val padding = getDp(6f).toInt()
            setPadding(padding, padding, padding, padding)
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        val preview = ImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            layoutParams = LinearLayout.LayoutParams(size, size)
        }
        val title = TextView(context).apply {
            gravity = Gravity.CENTER
            textSize = 11f
            maxLines = 1
            layoutParams = LinearLayout.LayoutParams(size, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        layout.addView(preview)
        layout.addView(title)
        return ItemViewHolder(layout, preview, title)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind(models[position], position == selected)
    }

    inner class ItemViewHolder(
        itemView: LinearLayout,
        private val preview: ImageView,
        private val title: TextView
    ) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: Item, isSelected: Boolean) {
            // Stickers carry a file path for Glide; other items supply a drawable resource id
            // through preview().
            if (item is Sticker) {
                Glide.with(preview).load(item.path).into(preview)
            } else {
                preview.setImageResource(item.preview())
            }
            title.text = item.title()
            title.setTextColor(if (isSelected) Color.WHITE else SECONDARY_TEXT)
            // Holders are recycled, so the scale is reset to 1 on every unselected bind; otherwise
            // an old enlarged preview would stay enlarged.
            val scale = if (isSelected) SELECTED_SCALE else 1f
            preview.scaleX = scale
            preview.scaleY = scale
            itemView.setOnClickListener {
                // The position is read at tap time rather than captured at bind time, so it still
                // names the right row after the list shifts; NO_POSITION means the row is on its
                // way out.
                val position = adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                // A sticker tap only adds one: no sticker stays selected, to be replayed on restore.
                if (models[position] !is Sticker) setSelected(position)
                listener?.invoke(models[position])
            }
        }
    }

    companion object {
        const val NO_SELECTION = -1
        private const val SELECTED_SCALE = 1.1f
        private val SECONDARY_TEXT = Color.argb(150, 255, 255, 255)
    }
}
