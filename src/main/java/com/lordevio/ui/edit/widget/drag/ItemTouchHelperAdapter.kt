package com.lordevio.ui.edit.widget.drag

/**
 * Receives the moves and swipes of the items of a list.
 */
interface ItemTouchHelperAdapter {
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean
    fun onItemDismiss(position: Int)
    fun onItemDragStart()
    fun onItemDragEnd()
}
