/*
 * Supplies one inflated label per Float in the models list and binds it with text from the
 * injected formatter, so one adapter class serves every picker type. For example, stopFormatter
 * turns 2.0 into the auto-stop string.
 */
package com.lordevio.ui.speed.widget.picker

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.lordevio.ui.base.adapter.BaseRecyclerViewAdapter
import stop.motion.app.R

class ValuesPickerAdapter(
    val context: Context,
    val formatter: (Float) -> String
) :
    BaseRecyclerViewAdapter<Float, ValueViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ValueViewHolder {
        return ValueViewHolder(inflater.inflate(R.layout.v2_speed_layout_label, parent, false))
    }

    override fun onBindViewHolder(holder: ValueViewHolder, position: Int) {
        val value = getItem(position)
        holder.bind(formatter(value))
    }
}
