package com.lordevio.ui.collage.enums

/**
 * The collage tutorials; [key] is the preference that records one as seen.
 */
enum class BubbleMode(val key: String) {
    TUTORIAL_ZOOM("collage_tutorial_zoom"),
    TUTORIAL_SWAP("collage_tutorial_swap")
}
