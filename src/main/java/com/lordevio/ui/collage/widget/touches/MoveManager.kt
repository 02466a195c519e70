/*
 * Drives drag-to-swap on the collage. ACTION_DOWN picks the cell whose model bound holds the
 * touch, and MOVE shifts its translation by each step's delta. UP or CANCEL hands the outcome to
 * the delegate, which owns the cells and their layout. The only state kept between events is the
 * dragged view and the last touch point.
 */
package com.lordevio.ui.collage.widget.touches

import android.view.MotionEvent
import android.view.View
import com.lordevio.ui.collage.widget.preview.CollageCellView

/**
 * Set on the collage while it is edited: a cell is dragged with the finger, and dropped on
 * another cell the two swap places; dropped elsewhere every cell goes back.
 */
class MoveManager(private val delegate: CellsDelegate) : View.OnTouchListener {

    private var dragged: CollageCellView? = null
    private var prevX = 0f
    private var prevY = 0f

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                dragged = cellAt(event.x, event.y, null) ?: return false
                dragged?.bringToFront()
                prevX = event.x
                prevY = event.y
            }
            MotionEvent.ACTION_MOVE -> dragged?.let {
                it.translationX += event.x - prevX
                it.translationY += event.y - prevY
                prevX = event.x
                prevY = event.y
            }
            MotionEvent.ACTION_UP -> dragged?.let {
                dragged = null
                // The hit test uses the cells' model bounds rather than the moved views, and it
                // skips the dragged cell so that cell cannot be its own target.
                val target = cellAt(event.x, event.y, it)
                if (target != null) delegate.replaceCells(it.model, target.model)
                else delegate.replaceCells(null, null)
            }
            MotionEvent.ACTION_CANCEL -> if (dragged != null) {
                dragged = null
                delegate.replaceCells(null, null)
            }
        }
        return true
    }

    private fun cellAt(x: Float, y: Float, except: CollageCellView?): CollageCellView? =
        delegate.cellsViews().firstOrNull { it != except && it.model?.bound?.contains(x, y) == true }
}
