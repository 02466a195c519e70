package com.lordevio.ui.collage

import com.lordevio.ui.collage.provider.Grid

/**
 * What the bottom panel reports to the collage screen. The background is an Int colour, a
 * CollageImage or a CollageGradient; radius and distance are fractions 0..1.
 */
interface CollagePanelInterface {
    fun onChangeBackground(collageBackground: Any)
    fun onChangeLayout(layout: Grid)
    fun onChangeRadius(radius: Float)
    fun onChangeDistance(distance: Float)
}
