/*
 * Horizontal gallery list that pads itself by half the display width on both sides with
 * clipToPadding off, so the first and last items can scroll to the center while neighbours stay
 * drawn in the padding. Every scroll asks its TimelineLayoutManager for the centered file, which
 * is forwarded to pickerCallback.
 */
package com.lordevio.ui.stopmo.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.ui.base.extensions.getDisplayWidth
import com.lordevio.ui.stopmo.manager.TimelineLayoutManager
import java.io.File

class StopmoRecyclerView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

  var pickerCallback: ((File) -> Unit)? = null

  init {
    initPadding(context)
    initLayoutManager()
    isNestedScrollingEnabled = false
  }

  override fun onScrolled(dx: Int, dy: Int) {
    super.onScrolled(dx, dy)
    (layoutManager as? TimelineLayoutManager)?.pickCenteredFile()
  }

  private fun initPadding(context: Context) {
    val dWidth = context.getDisplayWidth()
    clipToPadding = false
    setPadding(dWidth / 2, paddingTop, dWidth / 2, paddingBottom)
  }

  private fun initLayoutManager() {
    layoutManager = TimelineLayoutManager(context, HORIZONTAL, false).apply {
      // Reads the outer property at call time, so a callback assigned after construction is still
      // used.
      pickerCallback = { this@StopmoRecyclerView.pickerCallback?.invoke(it) }
    }
  }

}
