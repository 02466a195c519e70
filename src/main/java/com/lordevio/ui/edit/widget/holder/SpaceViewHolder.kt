package com.lordevio.ui.edit.widget.holder

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * The empty space before and after the frames, so the first and last frame can reach the middle.
 */
class SpaceViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    companion object {
        fun createView(context: Context, width: Int, height: Int): View = View(context).apply {
            layoutParams = ViewGroup.LayoutParams(width, height)
        }
    }
}
