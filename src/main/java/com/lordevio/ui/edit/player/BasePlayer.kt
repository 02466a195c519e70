package com.lordevio.ui.edit.player

import com.google.android.exoplayer2.Player

/**
 * A player of one source of type T. seek is the position as a fraction 0..1 of the duration.
 */
interface BasePlayer<T> : Player.EventListener {
    var volume: Float
    var seek: Float
    var speed: Float
    var playWhenReady: Boolean
    val isReady: Boolean
    val state: State
    val duration: Long
    var currentPosition: Long
    var source: T?
    val agent: String

    fun restore()
    fun play()
    fun resume()
    fun pause()
    fun stop()
    fun addListener(listener: Listener<T>)
    fun removeListener(listener: Listener<T>)

    enum class State { IDLE, BUFFERING, READY, ENDED, UNKNOWN }

    interface Listener<T> {
        fun onStateChanged(state: State, track: T?, playWhenReady: Boolean)
        fun onError(error: Exception?)
    }
}
