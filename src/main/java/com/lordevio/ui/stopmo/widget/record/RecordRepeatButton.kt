/*
 * Repeating variant of RecordButton that ignores touches and is started and stopped from outside,
 * restarting its progress each time it reaches duration. Each frame while recording calls
 * onRecord, and onRecordFinish fires once per cycle in the last DELAY milliseconds. Its start and
 * stop run no scale animation.
 */
package com.lordevio.ui.stopmo.widget.record

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

class RecordRepeatButton
@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        RecordButton(context, attrs, defStyleAttr) {
    var isFinished = false
    // Set and cleared by WrapperRecordButton to track whether auto mode is on; detaching also
    // clears it.
    var isStarted = false

    override fun onUpdate(time: Long) {
        if (isRecording) {
            currentTime = time
            recordListener?.onRecord()
        } else {
            stop()
            recordListener?.onRecordCancel()
        }
        // With 5000 ms, finish fires on the first frame past 4600 ms; start clears isFinished for
        // the next cycle.
        if (time > duration - DELAY && !isFinished) {
            isFinished = true
            recordListener?.onRecordFinish()
        }
        if (time == duration) {
            // Calling stop and then start begins the next cycle on a new animator.
            stop()
            start()
        }
    }

    override fun start() {
        isRecording = true
        isFinished = false
        startProgress()
    }

    override fun stop() {
        animation?.cancel()
        progressAnimator?.cancel()
        isRecording = false
        currentTime = 0L
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        isStarted = false
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }
}
