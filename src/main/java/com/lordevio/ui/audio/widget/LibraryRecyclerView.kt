/*
 * A RecyclerView that sets its own vertical linear layout, so layouts need not declare a layout
 * manager.
 */
package com.lordevio.ui.audio.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * The vertical list of library tracks.
 */
class LibraryRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    /**
     * Runs for every constructor, including inflation from XML.
     */
    init {
        layoutManager = LinearLayoutManager(context, VERTICAL, false)
    }
}
