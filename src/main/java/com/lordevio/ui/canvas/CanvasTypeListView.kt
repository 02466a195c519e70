/*
 * Horizontal fixed-size list of every CanvasType, with 32.dp spacing between items.
 * CanvasBottomView takes the clicked type from canvasAdapter and uses calculatedHeight as the
 * section height on the cover tab.
 */
package com.lordevio.ui.canvas

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.core.filter.canvas.model.CanvasType
import decorations.SpaceItemDecoration
import dimens.dp

class CanvasTypeListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    val canvasAdapter = CanvasTypeAdapter(CanvasType.values().toList())

    val calculatedHeight: Int

    init {
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        setHasFixedSize(true)
        adapter = canvasAdapter
        addItemDecoration(SpaceItemDecoration(32.dp, 0))
        // Fixed at 56.dp rather than measured from the items, so the animated section height does
        // not change if the item layout changes.
        calculatedHeight = 56.dp
    }
}
