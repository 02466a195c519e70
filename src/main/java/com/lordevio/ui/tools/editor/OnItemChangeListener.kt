package com.lordevio.ui.tools.editor

import android.view.View

/**
 * An overlay item was moved, scaled or rotated.
 */
interface OnItemChangeListener {
    fun onChangeItem(view: View)
}
