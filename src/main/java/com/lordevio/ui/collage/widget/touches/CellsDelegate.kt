package com.lordevio.ui.collage.widget.touches

import com.lordevio.ui.collage.widget.models.CellModel
import com.lordevio.ui.collage.widget.preview.CollageCellView

/** The cells a [MoveManager] drags, and the swap it asks for (nulls: put every cell back). */
interface CellsDelegate {
    fun cellsViews(): List<CollageCellView>
    fun replaceCells(block0: CellModel?, block1: CellModel?)
}
