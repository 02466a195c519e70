package com.lordevio.ui.tools.audio.lines

import com.lordevio.ui.tools.audio.cheap.CheapFile

/**
 * Waveform lines of one audio file: property for the timeline row, edit for the cut view (both
 * are x0, y0, x1, y1 per line, filled while cheapFile reads the file).
 */
class AudioPreview(
    val property: FloatArray,
    val edit: FloatArray,
    var isRead: Boolean,
    val cheapFile: CheapFile
)
