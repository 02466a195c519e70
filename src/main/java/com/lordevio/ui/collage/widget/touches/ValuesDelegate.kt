package com.lordevio.ui.collage.widget.touches

/** The current zoom and pan a gesture starts from. */
interface ValuesDelegate {
    val scale: Float
    val offsetX: Float
    val offsetY: Float
}
