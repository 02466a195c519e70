package com.lordevio.ui.router

/**
 * A fragment that handles the back press itself. Returning true consumes it.
 */
interface BackListener {
    fun onBackPressed(): Boolean
}
