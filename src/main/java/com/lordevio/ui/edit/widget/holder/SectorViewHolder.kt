/*
 * Binds a segment model into an inflated layout with image, border and close views. Each of the
 * three callbacks receives the holder itself, so the owner can read its adapter position.
 * setSelected lets the owner move the selection between holders without rebinding them.
 */
package com.lordevio.ui.edit.widget.holder

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lordevio.core.extensions.gone
import com.lordevio.core.extensions.show
import com.lordevio.ui.edit.widget.model.FrameModelView
import stop.motion.app.R

/**
 * One whole segment of the merge timeline. A tap selects it, a long press on a selected one starts
 * dragging it, and its close icon removes it.
 */
class SectorViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val image: ImageView = view.findViewById(R.id.image)
    private val border: View = view.findViewById(R.id.border)
    private val close: View = view.findViewById(R.id.close)

    @SuppressLint("ClickableViewAccessibility")
    fun bind(
        item: FrameModelView,
        selected: Boolean,
        selectListener: (SectorViewHolder) -> Unit,
        specialDragListener: (SectorViewHolder) -> Unit,
        closeListener: (SectorViewHolder) -> Unit
    ) {
        // The segment's end px is inclusive.
        itemView.layoutParams = itemView.layoutParams.apply { width = item.endPx - item.startPx + 1 }
        // The tag lets code that holds only the item view read its model.
        itemView.setTag(R.id.frame_model, item)
        Glide.with(image)
            .load(item.frameUri)
            .apply(RequestOptions().frame(item.uriUs).override(item.uriWidth).centerCrop())
            .into(image)
        // Each bind sets the selection explicitly, so a recycled view never keeps the border of
        // its previous segment.
        setSelected(selected)
        itemView.setOnClickListener { selectListener(this) }
        // Returning true consumes the long press, so no click follows it.
        itemView.setOnLongClickListener {
            specialDragListener(this)
            true
        }
        close.setOnClickListener { closeListener(this) }
    }

    fun setSelected(selected: Boolean) {
        itemView.isSelected = selected
        // The border shows only while selected; isSelected also switches the selected state of the
        // view's drawables.
        if (selected) border.show() else border.gone()
    }
}
