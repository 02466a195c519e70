/*
 * Adds a state to a list adapter: rows from the subclass appear only in Search, while Loading,
 * Empty and Error each show one status row. Subclasses create and bind their item rows. This class
 * picks the view type from the state, routes binding by holder type and builds the status row in
 * code. Every setter redraws the whole list, so callers can set items and state in either order.
 */
package com.lordevio.ui.base.adapter

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import stop.motion.app.R

/**
 * A searchable list: in the Search state it shows the rows of [items]; in the other states a
 * single row tells that it is loading, that nothing was found, or that loading failed (a tap on
 * it then calls the retry listener).
 */
abstract class SearchRecyclerViewAdapter<M, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    enum class State { Loading, Search, Empty, Error }

    /**
     * The list starts in Loading, so before any call it shows a single spinner row.
     */
    var state: State = State.Loading
        private set

    var items: List<M> = emptyList()
        private set

    private var retryListener: (() -> Unit)? = null

    fun setState(state: State) {
        this.state = state
        notifyDataSetChanged()
    }

    fun setItems(items: List<M>) {
        this.items = items
        notifyDataSetChanged()
    }

    fun setOnRetryListener(listener: () -> Unit) {
        retryListener = listener
    }

    fun getItem(position: Int): M = items[position]

    abstract fun onCreateItemViewHolder(parent: ViewGroup): VH

    abstract fun onBindItemViewHolder(holder: VH, item: M)

    /**
     * Outside Search the count is one even when items exist; in Search with no items it is zero,
     * so an empty result needs the Empty state to show a message.
     */
    override fun getItemCount(): Int = if (state == State.Search) items.size else 1

    override fun getItemViewType(position: Int): Int = if (state == State.Search) TYPE_ITEM else TYPE_STATE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            if (viewType == TYPE_ITEM) onCreateItemViewHolder(parent) else StateViewHolder(parent) { retryListener?.invoke() }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only item holders read items, and they exist only in Search, so the position indexes
        // items.
        if (holder is StateViewHolder) holder.bind(state) else onBindItemViewHolder(holder as VH, items[position])
    }

    private class StateViewHolder(parent: ViewGroup, private val retry: () -> Unit) : RecyclerView.ViewHolder(FrameLayout(parent.context)) {
        private val progress = ProgressBar(parent.context)
        private val message = TextView(parent.context).apply { gravity = Gravity.CENTER }

        init {
            val frame = itemView as FrameLayout
            frame.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // 24 dp of padding converted to pixels, for example 72 px at density 3.
            val padding = (parent.resources.displayMetrics.density * 24).toInt()
            frame.setPadding(padding, padding, padding, padding)
            val center = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
            frame.addView(progress, center)
            // The spinner and the message overlap in the center; bind shows only one of them.
            frame.addView(message, FrameLayout.LayoutParams(center))
        }

        fun bind(state: State) {
            progress.visibility = if (state == State.Loading) View.VISIBLE else View.GONE
            message.visibility = if (state == State.Loading) View.GONE else View.VISIBLE
            when (state) {
                State.Empty -> message.setText(R.string.search_empty)
                State.Error -> message.text = itemView.context.getString(R.string.error) + "\n" +
                        itemView.context.getString(R.string.permissions_retry)
                else -> message.text = ""
            }
            // Only the Error row responds to taps; other states clear the listener because a
            // holder can be rebound after the state changes.
            itemView.setOnClickListener(if (state == State.Error) View.OnClickListener { retry() } else null)
        }
    }

    private companion object {
        const val TYPE_ITEM = 0
        const val TYPE_STATE = 1
    }
}
