/*
 * Adapter that feeds a fixed list of PackModel into CardViewHolder rows and gives every holder the
 * same click callback. At construction, the list goes to setModels and is reported once to
 * Tracker.storeFeedView.
 */
package com.lordevio.ui.store.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.lordevio.core.data.entities.PackModel
import com.lordevio.ui.base.adapter.BaseRecyclerViewAdapter
import com.lordevio.ui.base.analytics.Tracker

import stop.motion.app.R

class CardsAdapter(val context: Context, packs: List<PackModel>) :
    BaseRecyclerViewAdapter<PackModel, CardViewHolder>() {

    init {
        setModels(packs)
        Tracker.storeFeedView(packs)
    }

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    var callbackItem: ((PackModel) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder =
        CardViewHolder(inflater.inflate(R.layout.v2_layout_store_filters_collection_item, parent, false))

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        holder.bind(getItem(position))
        // Assigning after bind works because the holder reads callback only when clicked. A new
        // callbackItem reaches rows that are already bound only on their next bind.
        holder.callback = callbackItem
    }

}
