/*
 * Editing modes a project can carry, parcelled by their ordinal position.
 */
package com.lordevio.ui.router

enum class Action {
    None,
    Slow,
    Fast,
    SlowFast,
    Reverse,
    StopMotion,
    Merge,
    Collage
}
