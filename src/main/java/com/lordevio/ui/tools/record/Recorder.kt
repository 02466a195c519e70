package com.lordevio.ui.tools.record

import android.content.Context
import android.media.MediaRecorder
import java.io.File

/**
 * Records the microphone to an AAC file in the app's cache folder.
 */
class Recorder {

    enum class State { IDLE, RECORDING, RECORDED, ERROR }

    var stateListener: ((State) -> Unit)? = null

    var state = State.IDLE
        private set(value) {
            field = value
            stateListener?.invoke(value)
        }

    /** The file of the current recording, or null before the first one. */
    var file: File? = null
        private set

    /** Wall clock time (ms) when the current recording started. */
    var startTime: Long = 0
        private set

    private var mediaRecorder: MediaRecorder? = null

    @Suppress("DEPRECATION")
    fun record(context: Context) {
        reset()
        val output = File(context.cacheDir, "record_${System.currentTimeMillis()}.m4a")
        val recorder = MediaRecorder()
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            recorder.setAudioSamplingRate(44100)
            recorder.setAudioEncodingBitRate(128000)
            recorder.setOutputFile(output.path)
            recorder.prepare()
            recorder.start()
        } catch (e: Exception) {
            e.printStackTrace()
            recorder.release()
            output.delete()
            state = State.ERROR
            return
        }
        mediaRecorder = recorder
        file = output
        startTime = System.currentTimeMillis()
        state = State.RECORDING
    }

    fun stop() {
        val recorder = mediaRecorder ?: return
        mediaRecorder = null
        val stopped = runCatching { recorder.stop() }.isSuccess
        recorder.release()
        if (stopped) {
            state = State.RECORDED
        } else {
            // Stopping right after the start leaves no valid file.
            file?.delete()
            file = null
            state = State.ERROR
        }
    }

    /**
     * Stops any recording and forgets its file. The file itself stays: a kept recording has been
     * handed on as a track by then, and the cache folder holds the others.
     */
    fun reset() {
        mediaRecorder?.let { recorder ->
            runCatching { recorder.stop() }
            recorder.release()
        }
        mediaRecorder = null
        file = null
        if (state != State.IDLE) state = State.IDLE
    }

    /** The loudest amplitude since the last call (0..32767), 0 while not recording. */
    fun getCurrentAmplitude(): Int = runCatching { mediaRecorder?.maxAmplitude ?: 0 }.getOrDefault(0)
}
