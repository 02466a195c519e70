/*
 * Lists every font from Font.all(), drawing each title in its own typeface, and tracks a single
 * selected row. A tap records the position and reports the font through callback. It then moves
 * the highlight from the remembered holder to the tapped one directly, without rebinding the list.
 */
package com.lordevio.ui.tools.editor.widget

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lordevio.core.extensions.setResourceColor
import com.lordevio.core.extensions.setResourceFont
import com.lordevio.core.items.Font
import com.lordevio.ui.base.adapter.BaseRecyclerViewAdapter

import stop.motion.app.R

class FontAdapter(val callback: (Font) -> Unit) : BaseRecyclerViewAdapter<Font, FontAdapter.FontViewHolder>() {

  /**
   * This is the holder that currently shows the highlight. It is set when the selected position is
   * bound and again on each tap, so the old row can be dimmed without a rebind.
   */
  private var selectedHolder: FontViewHolder? = null
  var selectPosition = 0

  init {
    setModels(Font.all())
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FontViewHolder {
    return FontViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.font_item, parent, false))
  }

  override fun onBindViewHolder(holder: FontViewHolder, position: Int) {
    holder.bind(position)
    holder.setSelection(position == selectPosition)
    if (position == selectPosition) selectedHolder = holder
    holder.title.setOnClickListener {
      selectPosition = position
      // If no models are set, Font.ROBOTO is reported instead.
      callback(models?.get(position) ?: Font.ROBOTO)
      selectedHolder?.setSelection(false)
      selectedHolder = holder
      selectedHolder?.setSelection(true)
    }
  }

  inner class FontViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var title: android.widget.TextView = itemView.findViewById(R.id.title)

    fun bind(position: Int) {
      val font = models?.get(position) ?: Font.ROBOTO
      title.text = font.title
      title.setResourceFont(font.id)
    }

    fun setSelection(isSelection: Boolean) {
      // The selected title is plain white, and all others use the white_alpha_30 color resource.
      if (isSelection) title.setTextColor(Color.WHITE)
      else title.setResourceColor(R.color.white_alpha_30)
    }
  }
}
