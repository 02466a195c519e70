/*
 * Keeps the full font list plus a filtered list of what is shown. setItems resets the filter to
 * everything, search rebuilds the filtered list from the full one, and binding reads only the
 * filtered list. Each title's typeface is loaded from the font's id, used as a font resource.
 */
package com.lordevio.v3.store.fonts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.core.items.Font
import stop.motion.app.R

/**
 * The fonts of a font pack, each title written in its own face. search narrows the list to the
 * fonts whose title holds the text, ignoring case.
 */
class FontAdapter : RecyclerView.Adapter<FontAdapter.ViewHolder>() {

    private var items: List<Font> = emptyList()
    /**
     * getItemCount and binding both use this list and never items, so positions refer to the
     * filtered results.
     */
    private var shown: List<Font> = emptyList()

    fun setItems(items: List<Font>) {
        this.items = items
        shown = items
        notifyDataSetChanged()
    }

    fun search(text: CharSequence) {
        // The filter always starts from the full list, so widening the query brings fonts back. An
        // empty text matches every font, because any string contains "".
        shown = items.filter { it.title.contains(text, ignoreCase = true) }
        notifyDataSetChanged()
    }

    override fun getItemCount() = shown.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.store_font_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val font = shown[position]
        holder.title.text = font.title
        // The typeface is looked up again on each bind, using the font's id as a font resource id.
        holder.title.typeface = ResourcesCompat.getFont(holder.title.context, font.id)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title)
    }
}
