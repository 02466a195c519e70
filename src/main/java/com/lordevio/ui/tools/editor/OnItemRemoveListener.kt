package com.lordevio.ui.tools.editor

import android.view.View

/**
 * An overlay item was dropped on the delete button.
 */
interface OnItemRemoveListener {
    fun onRemoveItem(view: View)
}
