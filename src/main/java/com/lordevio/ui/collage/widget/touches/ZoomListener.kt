package com.lordevio.ui.collage.widget.touches

/** Receives the zoom (absolute scale) and pan (relative px) a gesture makes. */
interface ZoomListener {
    fun onZoom(scale: Float)
    fun onTranslation(x: Float, y: Float)
}
