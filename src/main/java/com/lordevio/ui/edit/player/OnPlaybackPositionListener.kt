package com.lordevio.ui.edit.player

/**
 * A timeline that follows the playback position.
 */
interface OnPlaybackPositionListener {
    fun onPlaybackChange(positionMs: Long)
}
