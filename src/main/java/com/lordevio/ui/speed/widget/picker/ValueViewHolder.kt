/*
 * Holds one picker value; the item view must be a TextView, because bind casts it.
 */
package com.lordevio.ui.speed.widget.picker

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * One value label of the picker.
 */
class ValueViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun bind(text: String) {
        (itemView as TextView).text = text
    }
}
