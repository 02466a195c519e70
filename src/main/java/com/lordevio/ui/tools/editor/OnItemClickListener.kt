package com.lordevio.ui.tools.editor

import android.view.View

/**
 * Taps on an overlay item of the editor.
 */
interface OnItemClickListener {
    fun onClick(view: View)
    fun onLongClick(view: View)
}
