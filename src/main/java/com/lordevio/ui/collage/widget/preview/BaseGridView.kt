package com.lordevio.ui.collage.widget.preview

import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import com.lordevio.ui.collage.provider.Grid

/**
 * Lays a [Grid] (cells in the unit square) over the view: [cells] are the grid's cells in px,
 * mapped into [paddingGrid] (the view less its padding) by [mapShape]. They are recalculated on
 * every size or grid change, and [onUpdateShapes] follows.
 */
open class BaseGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var grid: Grid? = null
        private set

    var cells: List<RectF>? = null
        private set

    /** The whole view. */
    val bound = RectF()

    /** The view less its padding: where the cells go. */
    val paddingGrid = RectF()

    init {
        setWillNotDraw(false)
    }

    fun setGrid(grid: Grid) {
        this.grid = grid
        calculateShapes()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        calculateShapes()
    }

    fun calculateShapes() {
        bound.set(0f, 0f, width.toFloat(), height.toFloat())
        paddingGrid.set(
            paddingLeft.toFloat(),
            paddingTop.toFloat(),
            (width - paddingRight).toFloat(),
            (height - paddingBottom).toFloat()
        )
        val grid = grid
        cells = if (grid == null || paddingGrid.isEmpty) null else grid.cells.map { RectF().apply { mapShape(this, it) } }
        onUpdateShapes()
        invalidate()
    }

    /** Maps a cell of the unit square ([src]) to px in [paddingGrid]. */
    open fun mapShape(dest: RectF, src: RectF) {
        dest.set(
            paddingGrid.left + src.left * paddingGrid.width(),
            paddingGrid.top + src.top * paddingGrid.height(),
            paddingGrid.left + src.right * paddingGrid.width(),
            paddingGrid.top + src.bottom * paddingGrid.height()
        )
    }

    /** Called after the cells were recalculated. */
    open fun onUpdateShapes() {}
}
