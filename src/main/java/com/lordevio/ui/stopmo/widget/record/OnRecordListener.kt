package com.lordevio.ui.stopmo.widget.record

/**
 * What a record button reports: a press ([onRecord]), the start and cancel of a repeated
 * recording, each finished shot ([onRecordFinish]) and a press held past the limit.
 */
interface OnRecordListener {
    fun onRecord()
    fun onRecordStart()
    fun onRecordCancel()
    fun onRecordFinish()
    fun onRecordLongTap() {}
}
