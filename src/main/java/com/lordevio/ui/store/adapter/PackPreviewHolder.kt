/*
 * Holder for a preview row built from an Item. It shows the item's title and preview drawable and
 * reports taps anywhere on the layout as the position passed to bind.
 */
package com.lordevio.ui.store.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.lordevio.core.items.Item

import stop.motion.app.R

class PackPreviewHolder(v: View) : RecyclerView.ViewHolder(v) {

    var callback: ((Int) -> Unit)? = null
    val preview: ImageView = v.findViewById(R.id.preview)
    val title: TextView = v.findViewById(R.id.title)
    val layout: ConstraintLayout = v.findViewById(R.id.layout)

    fun bind(item: Item, position: Int) {
        title.text = item.title()
        preview.setImageResource(item.preview())
        // The reported index is the one captured at bind time; it is not read from the holder when
        // the click happens.
        layout.setOnClickListener { callback?.invoke(position) }
    }
}
