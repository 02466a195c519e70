/*
 * Scrolls the horizontal gallery timeline to a position with a TimelineScroller sized by distance,
 * and reports the file of the item straddling the center. pickCenteredFile is called from outside
 * and fires pickerCallback only when the centered file differs from the last one reported, so
 * repeated calls while one item stays centered are silent.
 */
package com.lordevio.ui.stopmo.manager

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.ui.stopmo.adapter.ItemGalleryViewHolder
import java.io.File

open class TimelineLayoutManager(
  context: Context,
  orientation: Int,
  reverseLayout: Boolean
) : LinearLayoutManager(context, orientation, reverseLayout) {
  var recycler: RecyclerView? = null
  var attach: Boolean = false

  var pickerCallback: ((File) -> Unit)? = null
  var latestChooseFile: File? = null

  override fun onAttachedToWindow(view: RecyclerView?) {
    super.onAttachedToWindow(view)
    recycler = view
  }

  override fun smoothScrollToPosition(
    recyclerView: RecyclerView,
    state: RecyclerView.State?,
    position: Int
  ) {
    // With no child laid out there is nothing to measure the scroll by.
    val firstItem = recyclerView.getChildAt(0) ?: return
    val itemWidth = firstItem.width
    val firstItemPosition = recyclerView.getChildAdapterPosition(firstItem)
    // Assumes every item shares the first child's width; example: first visible at position 2,
    // target 5, width 100 gives 300.
    val scrollDistance = Math.abs(firstItemPosition - position) * itemWidth

    // When the first child already has the target's index, its x offset is used instead, so a
    // partly scrolled item still gets a nonzero value.
    val duration = if (scrollDistance == 0) Math.abs(firstItem.x).toInt() else scrollDistance
    val linearSmoothScroller = TimelineScroller(
      recyclerView.context, this, duration, itemWidth
    )
    linearSmoothScroller.targetPosition = position
    startSmoothScroll(linearSmoothScroller)
  }

  fun pickCenteredFile() {
    val parentCenter = width / 2f

    if (pickerCallback != null) {
      for (i in 0 until childCount) {
        val child = getChildAt(i) ?: continue
        val childLeft = getDecoratedLeft(child)
        val childRight = getDecoratedRight(child)

        if (childLeft < parentCenter && childRight > parentCenter) {
          // Null when no RecyclerView has attached or no holder is found; the cast throws for a
          // holder of another type.
          val file = (recycler?.findContainingViewHolder(child) as ItemGalleryViewHolder?)?.file

          if (file != null && latestChooseFile != file) {
            latestChooseFile = file
            pickerCallback?.invoke(file)
          }
        }
      }
    }
  }
}
