package com.lordevio.ui.tools.audio.cheap

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import java.io.File
import java.nio.ByteOrder
import kotlin.math.abs

/**
 * Decodes an audio file to PCM and measures its loudness: one gain (the mean absolute 16-bit
 * sample) per frame of SAMPLES_PER_FRAME samples.
 */
class CheapFile {

    /** Set to true to stop a running read. */
    @Volatile
    var interrupt: Boolean = false

    /**
     * Reads file, then calls callback with the number of frames, the gains, the smallest and the
     * largest gain, and the file. Nothing is called when the read is interrupted or the file has no
     * audio track.
     */
    fun read(file: File, callback: (numFrames: Int, gains: IntArray, minGain: Int, maxGain: Int, file: File) -> Unit) {
        val extractor = MediaExtractor()
        var codec: MediaCodec? = null
        try {
            extractor.setDataSource(file.path)
            val track = (0 until extractor.trackCount).firstOrNull {
                extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
            } ?: return
            extractor.selectTrack(track)
            val format = extractor.getTrackFormat(track)
            val channels = if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT))
                format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) else 1
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
            codec.configure(format, null, null, 0)
            codec.start()

            val gains = ArrayList<Int>()
            var frameSum = 0L
            var frameCount = 0
            val info = MediaCodec.BufferInfo()
            var inputDone = false
            var outputDone = false
            while (!outputDone) {
                if (interrupt) return
                if (!inputDone) {
                    val inIndex = codec.dequeueInputBuffer(TIMEOUT_US)
                    if (inIndex >= 0) {
                        val size = extractor.readSampleData(codec.getInputBuffer(inIndex)!!, 0)
                        if (size < 0) {
                            codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            inputDone = true
                        } else {
                            codec.queueInputBuffer(inIndex, 0, size, extractor.sampleTime, 0)
                            extractor.advance()
                        }
                    }
                }
                val outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US)
                if (outIndex >= 0) {
                    val samples = codec.getOutputBuffer(outIndex)!!.order(ByteOrder.nativeOrder()).asShortBuffer()
                    samples.position(info.offset / 2)
                    samples.limit((info.offset + info.size) / 2)
                    while (samples.remaining() >= channels) {
                        var sample = 0
                        for (c in 0 until channels) sample += abs(samples.get().toInt())
                        frameSum += sample / channels
                        if (++frameCount == SAMPLES_PER_FRAME) {
                            gains.add((frameSum / frameCount).toInt())
                            frameSum = 0
                            frameCount = 0
                        }
                    }
                    codec.releaseOutputBuffer(outIndex, false)
                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) outputDone = true
                }
            }
            if (frameCount > 0) gains.add((frameSum / frameCount).toInt())
            if (gains.isEmpty() || interrupt) return
            val minGain = gains.min()
            var maxGain = gains.max()
            // An even loudness would give a zero range: widen it so the lines stay finite.
            if (maxGain == minGain) maxGain = minGain + 1
            callback(gains.size, gains.toIntArray(), minGain, maxGain, file)
        } finally {
            runCatching { codec?.stop() }
            codec?.release()
            extractor.release()
        }
    }

    companion object {
        private const val SAMPLES_PER_FRAME = 1024
        private const val TIMEOUT_US = 10_000L
    }
}
