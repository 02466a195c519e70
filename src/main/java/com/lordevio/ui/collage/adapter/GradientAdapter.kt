/*
 * Shows every CollageGradient constant, in declaration order, as a thumbnail in the shared
 * collage_item_image layout, drawing each constant's own drawable. The models are assigned once in
 * init, so the list is fixed for the adapter's lifetime.
 */
package com.lordevio.ui.collage.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.ui.base.adapter.BaseRecyclerViewAdapter
import com.lordevio.ui.collage.enums.CollageGradient
import stop.motion.app.R

class GradientAdapter(
    val callback: (CollageGradient) -> Unit
) : BaseRecyclerViewAdapter<CollageGradient, GradientAdapter.GradientViewHolder>() {

    init {
        models = CollageGradient.values().toList()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GradientViewHolder {
        return GradientViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.collage_item_image, parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: GradientViewHolder, position: Int) = holder.bind(position)

    inner class GradientViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var image: ImageView = itemView.findViewById(R.id.image)

        fun bind(position: Int) {
            // When models or the item is null nothing is set, so a recycled holder keeps the
            // drawable it showed before.
            models?.get(position)?.let {
                image.setImageDrawable(it.drawable())
            }
        }
    }
}
