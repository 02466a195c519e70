/*
 * Shows every CollageImage constant, in declaration order, as a thumbnail from its miniRes
 * resource in the shared collage_item_image layout. The models are set once in init and never
 * replaced.
 */
package com.lordevio.ui.collage.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.ui.base.adapter.BaseRecyclerViewAdapter
import com.lordevio.ui.collage.enums.CollageImage
import stop.motion.app.R

class ImageAdapter(
    val callback: (CollageImage) -> Unit
) : BaseRecyclerViewAdapter<CollageImage, ImageAdapter.ImageViewHolder>() {

    init {
        models = CollageImage.values().toList()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        return ImageViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.collage_item_image, parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) = holder.bind(position)

    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var image: ImageView = itemView.findViewById(R.id.image)

        fun bind(position: Int) {
            // With no model, 0 is passed, and setImageResource(0) leaves the ImageView with no
            // drawable.
            val res = models?.get(position)?.miniRes ?: 0
            image.setImageResource(res)
        }
    }
}
