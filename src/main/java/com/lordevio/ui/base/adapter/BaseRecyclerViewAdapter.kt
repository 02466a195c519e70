package com.lordevio.ui.base.adapter

import androidx.recyclerview.widget.RecyclerView

/** An adapter over a list of models; setting the list redraws all rows. */
abstract class BaseRecyclerViewAdapter<M, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    open var models: List<M>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    @JvmName("putModels")
    fun setModels(models: List<M>) {
        this.models = models
    }

    fun getItem(position: Int): M = models!![position]

    override fun getItemCount(): Int = models?.size ?: 0
}
