/*
 * Binds a FrameModelView into a plain ImageView made by createView. The view is sized to the
 * frame's pixel span and shows a Glide thumbnail taken at uriUs. The model and its last flag are
 * stored as view tags, so code that holds only the view can read them.
 */
package com.lordevio.ui.edit.widget.holder

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lordevio.ui.edit.widget.model.FrameModelView
import stop.motion.app.R

/**
 * One frame of a timeline: the picture of the source at the frame's time, as wide as the frame.
 */
class FrameViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val image = view as ImageView

    fun bind(item: FrameModelView, selectListener: ((FrameModelView) -> Unit)?) {
        // The width is endPx - startPx, so a frame from 100 to 160 is 60 px wide. Here the end is
        // exclusive, unlike in the segment holder.
        image.layoutParams = image.layoutParams.apply { width = item.endPx - item.startPx }
        image.setTag(R.id.frame_model, item)
        image.setTag(R.id.frame_is_last, item.isLast)
        Glide.with(image)
            .load(item.frameUri)
            .apply(RequestOptions().frame(item.uriUs).override(item.uriWidth).centerCrop())
            .into(image)
        // The listener is cleared when none is given, because a recycled view would otherwise keep
        // the previous one.
        if (selectListener != null) image.setOnClickListener { selectListener(item) }
        else image.setOnClickListener(null)
    }

    companion object {
        fun createView(context: Context, size: Int): View = ImageView(context).apply {
            layoutParams = ViewGroup.LayoutParams(size, size)
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
    }
}
