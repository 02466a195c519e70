package com.lordevio.ui.edit.player

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Ticks on the main thread every INTERVAL_MS while listeners are registered, and hands them the
 * playback position as a fraction 0..1 (also while paused, so timelines follow a seek).
 */
class ProgressIntervalHandler(private val player: BasePlayer<*>) {

    interface IntervalListener {
        fun interval(value: Float)
    }

    private val handler = Handler(Looper.getMainLooper())
    private val listeners = CopyOnWriteArrayList<IntervalListener>()

    private val tick = object : Runnable {
        override fun run() {
            if (player.duration > 0) {
                val value = player.seek
                listeners.forEach { it.interval(value) }
            }
            if (listeners.isNotEmpty()) handler.postDelayed(this, INTERVAL_MS)
        }
    }

    fun register(listener: IntervalListener) {
        if (listeners.contains(listener)) return
        listeners.add(listener)
        if (listeners.size == 1) handler.postDelayed(tick, INTERVAL_MS)
    }

    fun unregister(listener: IntervalListener) {
        listeners.remove(listener)
        if (listeners.isEmpty()) handler.removeCallbacks(tick)
    }

    companion object {
        private const val INTERVAL_MS = 40L
    }
}
