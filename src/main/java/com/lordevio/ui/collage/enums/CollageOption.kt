/*
 * Lists the collage background settings, each tied to the string resource used as its title.
 */
package com.lordevio.ui.collage.enums

import stop.motion.app.R

enum class CollageOption(val titleRes: Int) {
    COLOR(R.string.collage_bpicker_backcolor),
    IMAGE(R.string.collage_bpicker_background),
    GRADIENT(R.string.collage_bpicker_gradients),
    ROUNDED_EDGES(R.string.collage_bpicker_roundcorners),
    DISTANCE(R.string.collage_bpicker_margins)
}
