package com.lordevio.v3.store.filters

import android.os.Handler
import android.os.Looper
import jp.co.cyberagent.android.gpuimage.GPUImageView

/**
 * Redraws the attached view about 30 times a second, so a filter that changes with time moves.
 * attach(null) stops it; pause and resume hold and restart the redraws of the attached view.
 */
class PlaybackController {

    private val handler = Handler(Looper.getMainLooper())
    private var view: GPUImageView? = null
    private var paused = false

    private val frame = object : Runnable {
        override fun run() {
            view?.requestRender()
            handler.postDelayed(this, FRAME_MS)
        }
    }

    fun attach(view: GPUImageView?) {
        this.view = view
        restart()
    }

    fun pause() {
        paused = true
        handler.removeCallbacks(frame)
    }

    fun resume() {
        paused = false
        restart()
    }

    private fun restart() {
        handler.removeCallbacks(frame)
        if (view != null && !paused) handler.post(frame)
    }

    private companion object {
        const val FRAME_MS = 33L
    }
}
