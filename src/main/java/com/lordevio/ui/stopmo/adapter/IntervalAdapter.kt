/*
 * Lists the fixed interval values 1 through 10 in a RecyclerView: the companion builds the list
 * once at construction, each row is inflated from interval_item, and binding hands the row's value
 * to its IntervalView.
 */
package com.lordevio.ui.stopmo.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.ui.base.adapter.BaseRecyclerViewAdapter
import com.lordevio.ui.stopmo.widget.IntervalView
import stop.motion.app.R

class IntervalAdapter : BaseRecyclerViewAdapter<Long, IntervalAdapter.IntervalViewHolder>() {

    init {
        // The models start as a fresh list of ten values, 1L through 10L.
        models = intervals()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IntervalViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.interval_item, parent, false)
        return IntervalViewHolder(view)
    }

    override fun onBindViewHolder(holder: IntervalViewHolder, position: Int) = holder.bind()

    inner class IntervalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var number: IntervalView = itemView.findViewById(R.id.number)

        fun bind() {
            // Reads the value at the holder's current adapter position instead of the position
            // passed to onBindViewHolder.
            number.setInterval(getItem(adapterPosition))
        }
    }

    companion object {
        private const val INTERVAL_MAX = 11L
        /**
         * intervals from 1 up to, but excluding, INTERVAL_MAX
         */
        fun intervals(): MutableList<Long> {
            val list = mutableListOf<Long>()
            list.addAll(1L until INTERVAL_MAX)
            return list
        }
    }
}
