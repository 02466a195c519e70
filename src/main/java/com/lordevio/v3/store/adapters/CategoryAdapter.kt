/*
 * Each outer row is a page holding its own vertical RecyclerView, and binding a page gives that
 * list a new PackAdapter over the category's packs. Tab titles are read from the same category
 * lists by checking the type of each page's first pack. Taps on packs from any page reach one
 * listener, stored here and read by the inner adapter at tap time.
 */
package com.lordevio.v3.store.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.core.items.FontPack
import com.lordevio.core.items.PackItem
import com.lordevio.v3.store.widget.tabs.SlidingTabView
import stop.motion.app.R

/**
 * The pages of the store, one a category: a list of the category's pack tiles. The font page is
 * the one whose packs are font packs; every other page holds filter packs.
 */
class CategoryAdapter(
    private val context: Context,
    categories: List<List<PackItem<*>>>
) : RecyclerView.Adapter<CategoryAdapter.PageHolder>(), SlidingTabView.TitleProvider {

    /**
     * A mutable copy, so setUpdateFilters can replace page 0 without touching the list the caller
     * passed in.
     */
    private val categories = categories.toMutableList()
    private var onPackClick: ((PackItem<*>) -> Unit)? = null

    fun setOnPackClickListener(listener: (PackItem<*>) -> Unit) {
        onPackClick = listener
    }

    /** Puts the filter packs in place of the first page's. */
    fun setUpdateFilters(filters: List<PackItem<*>>) {
        // Requires at least one category. Only page 0 is rebound, which gives it a fresh
        // PackAdapter over the new filters.
        categories[0] = filters
        notifyItemChanged(0)
    }

    override fun getPageTitle(position: Int): CharSequence = context.getString(
        if (categories[position].firstOrNull() is FontPack) R.string.store_tab_fonts else R.string.store_tab_filters)

    override fun getItemCount() = categories.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PageHolder(RecyclerView(context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Every page gets its own LinearLayoutManager; a layout manager cannot be shared between
        // lists.
        layoutManager = LinearLayoutManager(context)
    })

    override fun onBindViewHolder(holder: PageHolder, position: Int) {
        // A new inner adapter on every bind, so a recycled page never keeps showing the packs of
        // the category it held before.
        holder.list.adapter = PackAdapter(categories[position])
    }

    class PageHolder(val list: RecyclerView) : RecyclerView.ViewHolder(list)

    private inner class PackAdapter(private val packs: List<PackItem<*>>) : RecyclerView.Adapter<PackHolder>() {

        override fun getItemCount() = packs.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            PackHolder(LayoutInflater.from(context).inflate(R.layout.store_pack_item, parent, false))

        override fun onBindViewHolder(holder: PackHolder, position: Int) {
            val pack = packs[position]
            holder.image.setImageResource(pack.storeImage)
            holder.title.text = pack.title
            // The listener is looked up when the tap happens, so one set after binding still
            // receives taps; with none set, the tap does nothing.
            holder.itemView.setOnClickListener { onPackClick?.invoke(pack) }
        }
    }

    private class PackHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.image)
        val title: TextView = view.findViewById(R.id.title)
    }
}
