package com.lordevio.ui.edit.player

/**
 * Playback states and their listener, as the canvas player and the audio views see them.
 */
object PlayerStates {

    enum class PlaybackState { IDLE, BUFFERING, READY, ENDED }

    interface Listener<T> {
        fun onPlayerStateChanged(state: PlaybackState, source: T?, playWhenReady: Boolean)
    }
}
