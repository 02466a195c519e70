/*
 * Binds each DownloadEntry to an AudioTrackView row in the search adapter's Search state. Every
 * row gets the shared delegate when it is created, and the current click listeners each time it is
 * bound.
 */
package com.lordevio.ui.audio.widget

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.ui.audio.library.entries.DownloadEntry
import com.lordevio.ui.base.adapter.SearchRecyclerViewAdapter

/**
 * The tracks of the library, a row each, and the list's loading, empty and error states.
 */
class LibraryAdapter(private val delegate: LibraryDelegate) :
    SearchRecyclerViewAdapter<DownloadEntry, LibraryAdapter.ViewHolder>() {

    private var onTrackClickListener: ((DownloadEntry) -> Unit)? = null
    private var onStatusClickListener: ((DownloadEntry) -> Unit)? = null

    /**
     * Rebinding all rows passes the new listener to views already on screen, because listeners are
     * copied into views only in onBindItemViewHolder.
     */
    fun setOnTrackClickListener(listener: (DownloadEntry) -> Unit) {
        onTrackClickListener = listener
        notifyDataSetChanged()
    }

    fun setOnStatusClickListener(listener: (DownloadEntry) -> Unit) {
        onStatusClickListener = listener
        notifyDataSetChanged()
    }

    override fun onCreateItemViewHolder(parent: ViewGroup) = ViewHolder(AudioTrackView(parent.context).apply {
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // All rows share one delegate, and with it one player, one status stream and one set of
        // disposables.
        delegate = this@LibraryAdapter.delegate
    })

    override fun onBindItemViewHolder(holder: ViewHolder, item: DownloadEntry) {
        holder.view.entry = item
        holder.view.onTrackClickListener = onTrackClickListener
        holder.view.onTrackStatusClickListener = onStatusClickListener
    }

    class ViewHolder(val view: AudioTrackView) : RecyclerView.ViewHolder(view)
}
