package com.lordevio.ui.tools.record

import android.net.Uri

/**
 * The owner of the voice record panel.
 */
interface RecordPanelListener {
    /** A recording was kept: start is its place in the video (0..1), duration its length in ms. */
    fun addRecordedAudio(uri: Uri, start: Float, duration: Long)

    fun recordScrollChange(ms: Long)

    /** The panel starts playing (recording or listening): the video should play along. */
    fun recordPlay()

    /** The panel stopped playing. */
    fun recordStop()
}
