package com.lordevio.ui.edit.player.property

/**
 * Ordinals are parceled by SpeedProperty, so add new values only at the end.
 */
enum class SpeedType { Slow, Fast }
