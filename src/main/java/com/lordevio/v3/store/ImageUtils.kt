package com.lordevio.v3.store

import android.view.View
import com.lordevio.core.extensions.gone

/**
 * Shows and hides the views of the store screens; a hidden view takes no room.
 */
object ImageUtils {
    fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    fun hide(view: View) = view.gone()
}
