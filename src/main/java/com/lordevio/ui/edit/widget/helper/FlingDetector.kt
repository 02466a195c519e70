package com.lordevio.ui.edit.widget.helper

/**
 * Tells a delegate when a fling of a list starts and when the list comes to rest after it.
 */
class FlingDetector {

    interface OnFlingDelegate {
        fun onFlingStart() {}
        fun onFlingEnd() {}
    }

    private var delegate: OnFlingDelegate? = null

    var isFling = false
        private set

    fun register(delegate: OnFlingDelegate) {
        this.delegate = delegate
    }

    fun unregister() {
        delegate = null
    }

    fun onFling() {
        isFling = true
        delegate?.onFlingStart()
    }

    /** Called when the list stops moving. */
    fun onIdle() {
        if (isFling) {
            isFling = false
            delegate?.onFlingEnd()
        }
    }
}
