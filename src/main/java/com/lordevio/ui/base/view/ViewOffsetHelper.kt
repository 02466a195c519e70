package com.lordevio.ui.base.view

import android.view.View
import androidx.core.view.ViewCompat

/**
 * Moves a view vertically by an offset that survives layout passes: onViewLayout remembers the
 * laid-out top, and the offset is applied on top of it.
 */
class ViewOffsetHelper(private val view: View) {

    private var layoutTop = 0
    private var offsetTop = 0

    fun onViewLayout() {
        layoutTop = view.top
        updateOffsets()
    }

    /** Returns true when the offset changed. */
    fun setTopAndBottomOffset(offset: Int): Boolean {
        if (offsetTop == offset) return false
        offsetTop = offset
        updateOffsets()
        return true
    }

    private fun updateOffsets() {
        ViewCompat.offsetTopAndBottom(view, offsetTop - (view.top - layoutTop))
    }
}
