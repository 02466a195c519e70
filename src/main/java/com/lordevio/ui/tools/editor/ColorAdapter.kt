/*
 * Shows each entry of Style.COLORS as a swatch and draws the selected one at 1.4 scale. The
 * adapter itself is the click listener for every item view. bind stores the row position in the
 * view's tag, and onClick reads it back to fetch the model and report it to onItemClickListener.
 * It then moves the selection and rebinds both the old and the new row.
 */
package com.lordevio.ui.tools.editor

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.ui.base.adapter.BaseRecyclerViewAdapter
import com.lordevio.ui.tools.editor.widget.text.ColorWrapper
import com.lordevio.ui.tools.editor.widget.text.Style
import stop.motion.app.R

class ColorAdapter(val context: Context) : BaseRecyclerViewAdapter<ColorWrapper, ColorAdapter.ColorViewHolder>(),
    View.OnClickListener {
    private val inflater = LayoutInflater.from(context)
    var onItemClickListener: ((ColorWrapper) -> Unit)? = null
    /**
     * Index into models of the highlighted swatch. It starts at 0, the first colour.
     */
    var selectPosition = 0

    init {
        models =
            Style.COLORS.map {
                ColorWrapper(
                    it
                )
            }
    }

    /**
     * Scans every model without stopping, so if a colour appears twice the last match wins. If
     * nothing matches, the old selection stays. No rows are notified here, so rows already on
     * screen keep their scale until they are rebound.
     */
    fun selectColor(color: Int) {
        models?.forEachIndexed { index, colorModelView ->
            if (colorModelView.color == color)
                selectPosition = index
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
        return ColorViewHolder(inflater.inflate(R.layout.layout_editor_color, parent, false))
    }

    override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
        holder.bind(getItem(position), position)
    }

    override fun onClick(v: View?) {
        // The tag is set in bind, so this relies on the clicked view having been bound.
        val position = v?.tag as Int
        onItemClickListener?.invoke(getItem(position))
        // The listener fires even when the tapped swatch is already selected. Only a real change
        // rebinds rows: with selection 2 and a tap on 5, rows 2 and 5 are rebound, scaling back to
        // 1 and up to 1.4.
        if (selectPosition != position && position != -1) {
            val last = selectPosition
            selectPosition = position
            notifyItemChanged(last)
            notifyItemChanged(selectPosition)
        }
    }

    inner class ColorViewHolder
    constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(colorModelView: ColorWrapper, position: Int) {
            itemView.tag = position
            itemView.findViewById<ImageView>(editor.video.motion.fast.slow.R.id.color).setImageDrawable(colorModelView.drawable)
            if (selectPosition == position) {
                itemView.scaleY = 1.4f
                itemView.scaleX = 1.4f
            } else {
                itemView.scaleY = 1f
                itemView.scaleX = 1f
            }

            itemView.setOnClickListener(this@ColorAdapter)
        }
    }
}
