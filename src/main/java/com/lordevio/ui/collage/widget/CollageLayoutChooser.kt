/*
 * Horizontal RecyclerView of Grid layouts that shows nothing until initLayouts supplies the list;
 * reading layouts before that throws, because it is lateinit.
 */
package com.lordevio.ui.collage.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.ui.collage.adapter.LayoutsAdapter
import com.lordevio.ui.collage.provider.Grid

class CollageLayoutChooser @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    var layoutListener: ((layout: Grid) -> Unit)? = null
    lateinit var layouts: List<Grid>

    fun initLayouts(layouts: List<Grid>) {
        this.layouts = layouts
        layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // The lambda reads layoutListener at click time, so the listener may be set before or
        // after this call.
        adapter = LayoutsAdapter(layouts) { layoutListener?.invoke(it) }
    }

}
