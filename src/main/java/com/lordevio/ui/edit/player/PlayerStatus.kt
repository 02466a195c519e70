package com.lordevio.ui.edit.player

/**
 * What a player is playing and whether it plays.
 */
data class PlayerStatus<T>(val source: T?, val playWhenReady: Boolean)
