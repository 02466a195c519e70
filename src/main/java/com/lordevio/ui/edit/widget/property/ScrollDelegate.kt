package com.lordevio.ui.edit.widget.property

/**
 * Takes the content width and the scroll offset x from whatever drives the scrolling.
 */
interface ScrollDelegate {
    fun setContentWidth(width: Int)
    fun setOffsetScroll(x: Int)
}
