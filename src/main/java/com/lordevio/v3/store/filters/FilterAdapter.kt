/*
 * Keeps the filter list and a selected index that is passed in at construction. Every row loads
 * the same pack image through Glide, so only the title and the alpha tell rows apart. A tap moves
 * the index, asks for the old and new rows to be redrawn, then hands the filter to the listener.
 */
package com.lordevio.v3.store.filters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lordevio.core.items.Filter
import stop.motion.app.R

/**
 * The filters of a pack screen as a strip of the pack's demo image with each filter's title. A
 * tap selects the filter and passes it on; the selected one is shown in full, the others dimmed.
 */
class FilterAdapter(
    context: Context,
    private var selected: Int,
    @DrawableRes private val image: Int
) : RecyclerView.Adapter<FilterAdapter.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    private var filters: List<Filter> = emptyList()
    private var onFilterClick: ((Filter) -> Unit)? = null

    /**
     * The selected index is kept across new lists; an index past the end simply leaves every row
     * dimmed.
     */
    fun submitFilters(filters: List<Filter>) {
        this.filters = filters
        notifyDataSetChanged()
    }

    fun setOnFilterClick(listener: (Filter) -> Unit) {
        onFilterClick = listener
    }

    override fun getItemCount() = filters.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(inflater.inflate(R.layout.store_filter_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val filter = filters[position]
        holder.title.text = filter.title
        Glide.with(holder.image).load(image).into(holder.image)
        // Only the row at the selected index is fully opaque; every other row is drawn at half
        // alpha.
        holder.itemView.alpha = if (position == selected) 1f else DIMMED
        holder.itemView.setOnClickListener {
            // Read at tap time so the index stays correct after the list shifts; NO_POSITION means
            // the row is being removed.
            val clicked = holder.adapterPosition
            if (clicked == RecyclerView.NO_POSITION) return@setOnClickListener
            val previous = selected
            selected = clicked
            // Tapping row 3 while row 1 is selected dims row 1 and brightens row 3; tapping the
            // selected row requests its redraw twice.
            notifyItemChanged(previous)
            notifyItemChanged(clicked)
            onFilterClick?.invoke(filters[clicked])
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.image)
        val title: TextView = view.findViewById(R.id.title)
    }

    private companion object {
        const val DIMMED = 0.5f
    }
}
