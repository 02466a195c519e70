package com.lordevio.ui.tools.record

/**
 * Steps of the voice record panel: ready to record, recording, recorded and ready to play, playing.
 */
enum class RecordState {
    RECORD_READY,
    RECORDING,
    PLAY_READY,
    PLAYING
}
