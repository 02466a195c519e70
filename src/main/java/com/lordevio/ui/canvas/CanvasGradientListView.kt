/*
 * Horizontal fixed-size list of every CollageGradient value, with 4.dp spacing between items.
 * CanvasBottomView uses gradientAdapter both for clicks and to read the selected gradient.
 */
package com.lordevio.ui.canvas

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.ui.collage.enums.CollageGradient
import decorations.SpaceItemDecoration
import dimens.dp

class CanvasGradientListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    /**
     * Public so that the bottom sheet can attach its click listener and read selectedItem.
     */
    val gradientAdapter = CanvasGradientAdapter(CollageGradient.values().toList())

    init {
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        setHasFixedSize(true)
        adapter = gradientAdapter
        addItemDecoration(SpaceItemDecoration(4.dp, 0))
    }
}
