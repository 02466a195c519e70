package com.lordevio.core.ffmpeg

import java.io.File
import kotlin.math.abs

/**
 * Runs the ffmpeg binary at path as a child process, one command at a time.
 */
class FFmpeg(private val path: String) {

    /** What ffmpeg reads from a media file. */
    data class Probe(val width: Int, val height: Int, val durationMs: Long, val hasAudio: Boolean)

    /** A command that did not end well; output holds the last lines ffmpeg wrote. */
    class Failure(message: String, val output: String) : Exception(message)

    @Volatile
    private var process: Process? = null

    fun isExecutable() = File(path).canExecute()

    /**
     * Reads the size (turned as the video plays), duration and audio of a file from ffmpeg's
     * description of it.
     */
    fun probe(input: String): Probe {
        val output = start(listOf(path, "-hide_banner", "-nostdin", "-i", input)).readText()
        process?.waitFor()
        process = null
        val size = SIZE.find(output)?.destructured
        var width = size?.component1()?.toInt() ?: 0
        var height = size?.component2()?.toInt() ?: 0
        val rotation = ROTATION.find(output)?.groupValues?.drop(1)?.firstOrNull { it.isNotEmpty() }?.toFloat() ?: 0f
        if (abs(rotation.toInt()) % 180 == 90) width = height.also { height = width }
        val duration = DURATION.find(output)?.destructured?.let { (h, m, s) ->
            ((h.toLong() * 3600 + m.toLong() * 60) * 1000 + (s.toDouble() * 1000).toLong())
        } ?: 0L
        return Probe(width, height, duration, AUDIO.containsMatchIn(output))
    }

    /**
     * Runs ffmpeg with args and reports the progress in percent of durationMs of output. Throws
     * Failure when ffmpeg ends with an error or is killed.
     */
    fun run(args: List<String>, durationMs: Long, onProgress: (Int) -> Unit) {
        val command = listOf(path, "-y", "-hide_banner", "-nostdin", "-loglevel", "error", "-nostats", "-progress", "pipe:1") + args
        val tail = ArrayDeque<String>()
        start(command).forEachLine { line ->
            if (line.startsWith(PROGRESS_TIME)) {
                line.removePrefix(PROGRESS_TIME).toLongOrNull()?.let { us ->
                    if (durationMs > 0) onProgress((us / 10 / durationMs).toInt().coerceIn(0, 100))
                }
            } else if (!PROGRESS_LINE.matches(line)) {
                tail.addLast(line)
                if (tail.size > TAIL_LINES) tail.removeFirst()
            }
        }
        val code = process?.waitFor() ?: -1
        process = null
        if (code != 0) throw Failure("ffmpeg ended with $code", tail.joinToString("\n"))
    }

    fun kill() {
        process?.destroy()
    }

    private fun start(command: List<String>) =
        ProcessBuilder(command).redirectErrorStream(true).start().also { process = it }.inputStream.bufferedReader()

    companion object {
        private const val TAIL_LINES = 40
        private const val PROGRESS_TIME = "out_time_us="
        private val PROGRESS_LINE = Regex("^[a-z_0-9]+=.*$")
        private val SIZE = Regex("Stream #.*Video:.*?(\\d{2,5})x(\\d{2,5})")
        private val ROTATION = Regex("rotate\\s*:\\s*(-?\\d+)|rotation of (-?[\\d.]+) degrees")
        private val DURATION = Regex("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)")
        private val AUDIO = Regex("Stream #.*Audio:")
    }
}
