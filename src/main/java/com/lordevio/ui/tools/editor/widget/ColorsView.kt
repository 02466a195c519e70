/*
 * Shows a horizontal, fixed-size strip of colors backed by a ColorAdapter, passing a selection in
 * as a color int and reporting taps back out as color ints.
 */
package com.lordevio.ui.tools.editor.widget

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lordevio.ui.tools.editor.ColorAdapter

class ColorsView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

  private val colorsAdapter = ColorAdapter(context)

  init {
    layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    setHasFixedSize(true)
    adapter = colorsAdapter
  }

  fun selectColor(color: Int) {
    colorsAdapter.selectColor(color)
  }

  fun setListener(listener: (color: Int) -> Unit) {
    // Replaces any earlier listener on the adapter; the tapped item is reduced to its color before
    // the callback sees it.
    colorsAdapter.onItemClickListener = { listener(it.color) }
  }
}
