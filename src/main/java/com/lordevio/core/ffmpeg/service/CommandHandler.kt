/*
 * executeCommand checks that no command is running, that the binary can be executed and that a
 * project was given, then starts execute on a worker thread. execute turns the project's
 * processing type into steps and runs them in order, broadcasting progress for each. It then
 * broadcasts the last step's file or an error. Each step builds an ffmpeg argument list and a
 * filter graph from the project data, and probes are cached per path for the current command. The
 * running FFmpeg and the worker thread are held in the companion, so only one command runs at a
 * time across instances and kill reaches it from anywhere.
 */
package com.lordevio.core.ffmpeg.service

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.net.Uri
import androidx.annotation.StringRes
import com.lordevio.core.ffmpeg.FFmpeg
import com.lordevio.core.ffmpeg.entity.ErrorType
import com.lordevio.core.ffmpeg.entity.RatioFormat
import com.lordevio.core.filter.overlay.GlFrameFilter
import com.lordevio.core.storage.Directory
import com.lordevio.ui.App
import com.lordevio.ui.collage.processing.CollageProcessingData
import com.lordevio.ui.edit.player.SourceComposite
import com.lordevio.ui.edit.player.property.ColorAdjustProperty
import com.lordevio.ui.edit.player.property.SpeedProperty
import com.lordevio.ui.edit.player.property.ToolsProcessingData
import com.lordevio.ui.gallery.model.MediaType
import com.lordevio.ui.router.Project
import stop.motion.app.R
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import javax.inject.Inject
import kotlin.concurrent.thread
import kotlin.math.max

/**
 * Makes the output of a project's processing step with ffmpeg and reports its progress, output
 * path or error through CommandBroadcastReceiver. Runs on a thread of its own. The path
 * of the ffmpeg binary is the setting ffmpeg_path (the system property ffmpeg.path wins over it).
 */
class CommandHandler @Inject constructor() {

    /**
     * Read from App on each access; the handler holds no context of its own.
     */
    private val context: Context
        get() = App.context()

    /**
     * mkdirs runs on every access, so the directory exists again even if the cache was cleared
     * between commands.
     */
    private val workDir: File
        get() = File(context.cacheDir, "processing").apply { mkdirs() }

    /**
     * Probe results by path for the current command; they are cleared when a command starts, so a
     * changed file is probed again.
     */
    private val probes = mutableMapOf<String, FFmpeg.Probe>()

    fun executeCommand(id: Long, project: Project?) {
        // A second command while one runs is answered with the ALREADY error; it is not queued.
        if (running != null) return error(id, ErrorType.ALREADY.messageRes)
        val ffmpeg = FFmpeg(System.getProperty(KEY_PATH) ?: context.getString(R.string.ffmpeg_path))
        if (!ffmpeg.isExecutable()) return error(id, ErrorType.EXECUTABLE.messageRes)
        if (project == null) return error(id, ErrorType.UNKNOWN.messageRes)
        // Set before the thread starts, so the ffmpeg property used by the steps finds it and a
        // following call is turned away.
        running = ffmpeg
        probes.clear()
        // On a thread of its own, so that the service takes a kill intent while the command runs.
        worker = thread(name = THREAD) { execute(id, project) }
    }

    private fun execute(id: Long, project: Project) {
        try {
            // Steps are built on the worker thread, so a project missing the data its processing
            // needs fails here and is reported through the catches below.
            val steps = steps(id, project)
            var output: File? = null
            // Progress carries the 1-based step number and the step count, for example step 2 of 2
            // for CutReverse; output keeps the file of the last step run.
            steps.forEachIndexed { index, step ->
                output = step { progress ->
                    CommandBroadcastReceiver.broadcastProgress(context, id, progress, index + 1, steps.size)
                }
            }
            // Every processing branch gives at least one step, so the path is the last step's
            // file.
            CommandBroadcastReceiver.broadcastSuccess(context, id, output?.path)
        } catch (e: FFmpeg.Failure) {
            e.printStackTrace()
            // An ffmpeg failure is matched against the text ffmpeg wrote; other exceptions are
            // mapped from the exception itself.
            error(id, errorType(e.output).messageRes)
        } catch (e: Exception) {
            e.printStackTrace()
            error(id, ErrorType.errorType(e).messageRes)
        } finally {
            // Cleared in every case, so the next executeCommand is accepted.
            running = null
        }
    }

    /**
     * Ends the running command's ffmpeg and waits for the command to end, so that the next
     * command, queued behind this kill, starts at once.
     */
    fun kill() {
        // Destroying the process ends the output that run reads, so the command should end in an
        // error; join then waits for the worker to finish and clear running.
        running?.kill()
        // Blocks the caller until the worker ends; a worker that has already finished returns at
        // once.
        worker?.join()
    }

    private fun error(id: Long, @StringRes message: Int) {
        CommandBroadcastReceiver.broadcastError(context, id, message)
    }

    /**
     * The first error whose text ffmpeg wrote, UNKNOWN when none.
     */
    private fun errorType(output: String): ErrorType = ErrorType.values()
        .filter { it != ErrorType.UNKNOWN }
        .firstOrNull { output.contains(it.criterion, ignoreCase = true) } ?: ErrorType.UNKNOWN

    /**
     * Valid only while a command runs; used by the step functions on the worker thread.
     */
    private val ffmpeg: FFmpeg
        get() = running ?: throw IllegalStateException("Not running")

    /**
     * Names carry the command id, for example cut_7.mp4, so files of different commands don't
     * collide in workDir.
     */
    private fun out(id: Long, name: String, extension: String = "mp4") = File(workDir, "${name}_$id.$extension")

    /**
     * The ffmpeg runs of the step, each returning its output file; each run reads the one before.
     */
    private fun steps(id: Long, project: Project): List<((Int) -> Unit) -> File> {
        // Cut, Merge and the reverse types read the cut composite when there is one, and otherwise
        // the current source.
        val cut = project.cutProcessing ?: project.currentSource()
        return when (project.processing) {
            // Cut and Merge take the same path: join concatenates the segments, trimming each cut
            // one as it goes.
            Project.Processing.Cut, Project.Processing.Merge -> listOf { p -> join(cut!!, out(id, "cut"), p) }
            Project.Processing.Reverse -> listOf { p -> reverse(input(single(cut!!)), out(id, "reverse"), p) }
            Project.Processing.CutReverse -> {
                // CutReverse joins into cut_<id>.mp4 first, and the second step reverses that file
                // by its path, so the order of the list matters.
                val joined = out(id, "cut")
                listOf({ p -> join(cut!!, joined, p) }, { p -> reverse(joined.path, out(id, "reverse"), p) })
            }
            Project.Processing.Speed -> listOf { p ->
                speed(input(single(project.currentSource()!!)), project.speedProcessing.orEmpty(), out(id, "speed"), p)
            }
            Project.Processing.StopMotion -> listOf { p -> stopMotion(id, out(id, "stop"), p) }
            Project.Processing.Collage -> {
                val data = project.collageProcessing!!
                // A collage of photos only is written straight to a public jpg; any other collage
                // goes to a work file.
                listOf { p -> collage(data, if (data.isImage) publicFile("jpg") else out(id, "collage"), p) }
            }
            // The tools output is written straight to a public mp4 file.
            Project.Processing.Tools -> listOf { p ->
                tools(input(single(project.currentSource()!!)), project.toolsProcessing!!, publicFile("mp4"), p)
            }
            // Runs no ffmpeg: the output is the single source itself, or its copy in workDir when
            // the source is not a local file.
            Project.Processing.None -> listOf { _ -> File(input(single(project.currentSource()!!))) }
        }
    }

    private fun single(source: SourceComposite): Uri =
        source.singleUri() ?: throw IllegalArgumentException("One source expected")

    private fun publicFile(extension: String): File {
        val file = Directory.Public.videoFile()
        // Keeps the public file's folder and name but swaps the extension, for example clip.mp4
        // becomes clip.jpg.
        return if (file.extension == extension) file else File(file.parentFile, "${file.nameWithoutExtension}.$extension")
    }

    /**
     * A path ffmpeg can read: the file itself, or a copy of content it cannot open.
     */
    private fun input(uri: Uri): String {
        // Local files are used by their path; any other Uri is copied byte for byte into workDir.
        if (uri.scheme == null || uri.scheme == "file") return uri.path!!
        // The copy is named after the Uri's hash, so the same Uri maps to the same file name and
        // is written over.
        val copy = File(workDir, "input_${uri.toString().hashCode()}")
        context.contentResolver.openInputStream(uri)!!.use { input ->
            FileOutputStream(copy).use { input.copyTo(it) }
        }
        return copy.path
    }

    /**
     * Probes each path once per command; the first probe goes through the ffmpeg property, so a
     * command must be running.
     */
    private fun probe(path: String) = probes.getOrPut(path) { ffmpeg.probe(path) }

    /**
     * Joins the segments in order, each fitted into the first one's size.
     */
    private fun join(source: SourceComposite, output: File, onProgress: (Int) -> Unit): File {
        val paths = source.segments.map { input(it.source.uri) }
        // The first segment sets the output size, rounded down to even numbers as yuv420p needs.
        val first = probe(paths.first())
        val width = even(first.width)
        val height = even(first.height)
        val args = mutableListOf<String>()
        val filter = StringBuilder()
        var total = 0L
        source.segments.forEachIndexed { i, segment ->
            val probe = probe(paths[i])
            // A full segment counts its file's whole duration and a cut segment its own length;
            // the sum is the progress total.
            val duration = if (segment.isFull) probe.durationMs else segment.duration
            total += duration
            // -ss and -t before -i trim the input itself, so the filters see only the cut part.
            if (!segment.isFull) args += listOf("-ss", sec(segment.startMs), "-t", sec(segment.duration))
            args += listOf("-i", paths[i])
            filter.append("[$i:v]${fit(width, height)},fps=$FPS,format=yuv420p[v$i];")
            // A segment without audio gets silence of its own length, so concat can take one video
            // and one audio stream from every segment.
            filter.append(if (probe.hasAudio) "[$i:a]$AUDIO_FORMAT[a$i];" else "anullsrc=r=44100:cl=stereo,atrim=duration=${sec(duration)},$AUDIO_FORMAT[a$i];")
        }
        source.segments.indices.forEach { filter.append("[v$it][a$it]") }
        // With two segments the graph ends in [v0][a0][v1][a1]concat=n=2:v=1:a=1[v][a].
        filter.append("concat=n=${source.segments.size}:v=1:a=1[v][a]")
        args += listOf("-filter_complex", filter.toString(), "-map", "[v]", "-map", "[a]") + ENCODE + output.path
        ffmpeg.run(args, total, onProgress)
        return output
    }

    private fun reverse(input: String, output: File, onProgress: (Int) -> Unit): File {
        val probe = probe(input)
        // Without an audio stream the output gets none, through -an.
        val audio = if (probe.hasAudio) listOf("-af", "areverse") else listOf("-an")
        ffmpeg.run(listOf("-i", input, "-vf", "reverse") + audio + ENCODE + output.path, probe.durationMs, onProgress)
        return output
    }

    /**
     * Plays each range at its speed and the rest at 1.
     */
    private fun speed(input: String, ranges: List<SpeedProperty>, output: File, onProgress: (Int) -> Unit): File {
        val probe = probe(input)
        val duration = probe.durationMs
        // Each piece holds a start, an end and a speed; start and end are fractions from 0 to 1 of
        // the duration.
        val pieces = mutableListOf<Triple<Float, Float, Float>>()
        var position = 0f
        // Sorted ranges are walked with position as the end covered so far. A gap before a range
        // plays at 1, an overlap is clipped to begin at position, and a range inside covered time
        // adds nothing. Example: 0.2..0.5 and 0.4..0.6 give 0..0.2 at 1, 0.2..0.5, 0.5..0.6, then
        // 0.6..1 at 1.
        ranges.sortedBy { it.start }.forEach { range ->
            if (range.start > position) pieces += Triple(position, range.start, 1f)
            val start = max(range.start, position)
            if (range.end > start) pieces += Triple(start, range.end, range.speed())
            position = max(position, range.end)
        }
        // The rest after the last range plays at 1.
        if (position < 1f) pieces += Triple(position, 1f, 1f)
        val filter = StringBuilder()
        var total = 0L
        pieces.forEachIndexed { i, (start, end, speed) ->
            val from = sec((start * duration).toLong())
            val to = sec((end * duration).toLong())
            // A piece's output length is its input length divided by its speed: 0.3 of a 10 s clip
            // at speed 2 adds 1500 ms.
            total += ((end - start) * duration / speed).toLong()
            // Dividing the timestamps by the speed shortens the video above 1 and stretches it
            // below 1.
            filter.append("[0:v]trim=start=$from:end=$to,setpts=(PTS-STARTPTS)/${num(speed)}[v$i];")
            if (probe.hasAudio) filter.append("[0:a]atrim=start=$from:end=$to,asetpts=PTS-STARTPTS,${tempo(speed)},$AUDIO_FORMAT[a$i];")
        }
        pieces.indices.forEach { filter.append(if (probe.hasAudio) "[v$it][a$it]" else "[v$it]") }
        // a=0 without audio, so concat expects video streams only.
        filter.append("concat=n=${pieces.size}:v=1:a=${if (probe.hasAudio) 1 else 0}")
        filter.append(if (probe.hasAudio) "[v][a]" else "[v]")
        val maps = if (probe.hasAudio) listOf("-map", "[v]", "-map", "[a]") else listOf("-map", "[v]")
        ffmpeg.run(listOf("-i", input, "-filter_complex", filter.toString()) + maps + ENCODE + output.path, total, onProgress)
        return output
    }

    /**
     * atempo takes 0.5..2 at a time, so other speeds are chained.
     */
    private fun tempo(speed: Float): String {
        val parts = mutableListOf<String>()
        var rest = speed
        // Example: 0.3 becomes atempo=0.5,atempo=0.6000, and 5 becomes
        // atempo=2.0,atempo=2.0,atempo=1.2500.
        while (rest < 0.5f) {
            parts += "atempo=0.5"
            rest /= 0.5f
        }
        while (rest > 2f) {
            parts += "atempo=2.0"
            rest /= 2f
        }
        parts += "atempo=${num(rest)}"
        return parts.joinToString(",")
    }

    /**
     * The stop motion frames in order, STOP_FRAME_MS each, listed for ffmpeg's concat reader.
     */
    private fun stopMotion(id: Long, output: File, onProgress: (Int) -> Unit): File {
        val files = Directory.Stop.storage().getFiles()
        val list = File(workDir, "list.txt")
        list.writeText(buildString {
            // A single quote in a path is closed, escaped and reopened, the quoting that the
            // concat list uses.
            files.forEach { append("file '${it.path.replace("'", "'\\''")}'\nduration ${sec(STOP_FRAME_MS)}\n") }
            files.lastOrNull()?.let { append("file '${it.path.replace("'", "'\\''")}'\n") }
        })
        val first = files.firstOrNull()?.let { probe(it.path) }
        // The size comes from the first frame; with no frames even() makes it 2x2.
        val width = even(first?.width ?: 0)
        val height = even(first?.height ?: 0)
        // The last file is listed twice for its duration to count; the end cuts it to STOP_FRAME_MS.
        val args = listOf("-f", "concat", "-safe", "0", "-i", list.path, "-vf", "${fit(width, height)},fps=$FPS,format=yuv420p") +
            listOf("-t", sec(files.size * STOP_FRAME_MS)) + ENCODE + output.path
        // For example, 25 frames give a 2.500 s output and a progress total of 2500 ms.
        ffmpeg.run(args, files.size * STOP_FRAME_MS, onProgress)
        return output
    }

    /**
     * The items drawn into their cells over the background, under a frame that rounds their
     * corners; a collage of photos only is one picture.
     */
    private fun collage(data: CollageProcessingData, output: File, onProgress: (Int) -> Unit): File {
        val width = even(data.width)
        val height = even(data.height)
        val paths = data.items.map { input(it.item.uri) }
        val videos = data.items.indices.filter { data.items[it].item.type == MediaType.Video }
        // The longest video sets the collage's length; a collage of photos only gets 0.
        val duration = videos.map { probe(paths[it]).durationMs }.maxOrNull() ?: 0L
        val (background, frame) = backgrounds(data, width, height)
        // Input 0 is the background and input 1 the frame, both looped stills; the items start at
        // input 2.
        val args = mutableListOf("-loop", "1", "-i", background.path, "-loop", "1", "-i", frame.path)
        val filter = StringBuilder("[0:v]setsar=1[b0];")
        data.items.forEachIndexed { i, item ->
            val index = i + 2
            if (item.item.type == MediaType.Video) {
                // With repeat, videos loop without end so that shorter ones fill the time up to
                // -t.
                if (data.repeat) args += listOf("-stream_loop", "-1")
            } else {
                // Photos loop as stills, so they last as long as the output.
                args += listOf("-loop", "1")
            }
            args += listOf("-i", paths[i])
            val cellWidth = even(item.bound.width().toInt())
            val cellHeight = even(item.bound.height().toInt())
            // The crop is centred, moved by the item's offset, and clamped to stay inside the
            // scaled picture.
            val x = "'max(0,min(iw-ow,(iw-ow)/2-${item.offsetX}))'"
            val y = "'max(0,min(ih-oh,(ih-oh)/2-${item.offsetY}))'"
            // The picture is scaled to at least the cell size times item.scale, keeping its
            // aspect, and the crop then cuts it to the cell, so the cell is filled and zoomed by
            // scale.
            filter.append("[$index:v]scale=${even((cellWidth * item.scale).toInt())}:${even((cellHeight * item.scale).toInt())}")
            filter.append(":force_original_aspect_ratio=increase,crop=$cellWidth:$cellHeight:$x:$y,setsar=1[c$i];")
            // Each overlay extends the chain: [b0] with cell 0 gives [b1], and so on up to [bN],
            // which the frame goes over.
            filter.append("[b$i][c$i]overlay=${item.bound.left.toInt()}:${item.bound.top.toInt()}[b${i + 1}];")
        }
        val last = "[b${data.items.size}]"
        val audio = videos.filter { probe(paths[it]).hasAudio }
        audio.forEach { filter.append("[${it + 2}:a]$AUDIO_FORMAT[a$it];") }
        // One audio stream is mapped as it is; two or more are mixed, lasting as long as the
        // longest.
        if (audio.size > 1) filter.append(audio.joinToString("") { "[a$it]" } + "amix=inputs=${audio.size}:duration=longest[a];")
        // The frame goes on top last, so its rounded holes show the cells with rounded corners.
        filter.append("$last[1:v]overlay=0:0,format=yuv420p[v]")
        args += listOf("-filter_complex", filter.toString(), "-map", "[v]")
        if (data.isImage) {
            // A picture takes only the first frame.
            args += listOf("-frames:v", "1", output.path)
        } else {
            when {
                audio.size > 1 -> args += listOf("-map", "[a]")
                audio.size == 1 -> args += listOf("-map", "[a${audio.first()}]")
            }
            args += listOf("-t", sec(duration)) + ENCODE + output.path
        }
        // For a picture the duration is 0, so run reports no progress.
        ffmpeg.run(args, duration, onProgress)
        return output
    }

    /**
     * The background (a colour, a gradient, or a picture that fills it), and the frame: the same
     * with a hole of the collage's corner radius where each cell is.
     */
    private fun backgrounds(data: CollageProcessingData, width: Int, height: Int): Pair<File, File> {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val image = data.background.image
        val gradient = data.background.gradient
        when {
            image != null -> {
                val picture = BitmapFactory.decodeResource(context.resources, image.res)
                // Scales the picture to cover the whole size and centres it; the overflow is cut
                // off.
                val scale = max(width / picture.width.toFloat(), height / picture.height.toFloat())
                val left = (width - picture.width * scale) / 2
                val top = (height - picture.height * scale) / 2
                val rect = RectF(left, top, left + picture.width * scale, top + picture.height * scale)
                canvas.drawBitmap(picture, null, rect, Paint(Paint.FILTER_BITMAP_FLAG))
            }
            gradient != null -> canvas.drawPaint(Paint().apply { shader = gradient.shader(width.toFloat(), height.toFloat()) })
            else -> canvas.drawColor(data.background.color ?: Color.BLACK)
        }
        // The background is saved before the holes are cut into the same bitmap.
        val background = png(bitmap, "background")
        val hole = Paint(Paint.ANTI_ALIAS_FLAG).apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) }
        // CLEAR makes each cell's rounded rectangle transparent, so the cells show through the
        // frame.
        data.items.forEach { canvas.drawRoundRect(it.bound, data.radius, data.radius, hole) }
        return background to png(bitmap, "frame")
    }

    /**
     * The colour adjustment, the overlays (frames, texts, stickers) each in its time, the
     * watermark, and the sound of the video (unless muted) mixed with the added tracks.
     */
    private fun tools(input: String, data: ToolsProcessingData, output: File, onProgress: (Int) -> Unit): File {
        val probe = probe(input)
        val duration = probe.durationMs
        val width = even(probe.width)
        val height = even(probe.height)
        val args = mutableListOf("-i", input)
        val filter = StringBuilder("[0:v]setsar=1")
        // Each colour adjustment adds its own eq filter, in the order given.
        data.allFilters().filterIsInstance<ColorAdjustProperty>().forEach {
            filter.append(",eq=brightness=${num(it.brightness)}:contrast=${num(it.contrast)}:saturation=${num(it.saturation)}")
        }
        filter.append("[b0];")
        var base = 0
        // Frames are upright; texts and stickers are kept upside down for GL.
        val ratio = RatioFormat.of(width, height)
        // Overlays take inputs 1 onwards: frames first, then texts and stickers. Each pairs its
        // picture file and times with whether it must be flipped.
        val overlays = data.frames.mapNotNull { frame ->
            overlay(frame.key.pathByRatio(ratio), frame.key.playerRes(ratio))
                ?.let { Triple(it, frame.start, frame.end) to false }
        } + (data.texts + data.stickers).mapNotNull { property ->
            App.bitmapStorage().get(property.id)?.let { Triple(png(it, property.id), property.start, property.end) to true }
        }
        overlays.forEachIndexed { i, (overlay, flipped) ->
            val (file, start, end) = overlay
            val index = i + 1
            args += listOf("-i", file.path)
            // start and end are fractions of the duration: 0.25..0.5 of an 8 s video gives
            // between(t,2.000,4.000).
            val enable = "between(t,${sec((start * duration).toLong())},${sec((end * duration).toLong())})"
            // Every overlay is scaled to the whole video size.
            filter.append("[$index:v]${if (flipped) "vflip," else ""}scale=$width:$height[o$i];")
            filter.append("[b$base][o$i]overlay=0:0:enable='$enable'[b${base + 1}];")
            base++
        }
        // Quotes are removed because the text goes inside single quotes in drawtext.
        val name = context.getString(R.string.app_name).replace("'", "")
        filter.append("[b$base]")
        if (data.watermark) {
            filter.append("drawtext=text='$name':fontcolor=white@0.8:fontsize=h/18:x=w-tw-h/18:y=h-th-h/18:shadowcolor=black:shadowx=2:shadowy=2,")
        }
        filter.append("format=yuv420p[v];")
        val sounds = mutableListOf<String>()
        if (!data.mute && probe.hasAudio) {
            filter.append("[0:a]$AUDIO_FORMAT[a0];")
            sounds += "[a0]"
        }
        data.tracks.forEachIndexed { i, track ->
            val index = overlays.size + 1 + i
            args += listOf("-i", input(track.uri))
            // The start in the track file is trackStart times scaleVideo times the video duration.
            // Its length is end minus start of the duration, and adelay places it at start, in ms,
            // on both channels.
            val trackStart = (track.trackStart * track.scaleVideo * duration).toLong()
            val delay = (track.start * duration).toLong()
            filter.append("[$index:a]atrim=start=${sec(trackStart)}:duration=${sec(((track.end - track.start) * duration).toLong())},")
            filter.append("asetpts=PTS-STARTPTS,volume=${num(track.volume)},$AUDIO_FORMAT,adelay=$delay|$delay[t$i];")
            sounds += "[t$i]"
        }
        // normalize=0 keeps each input's volume instead of scaling it down by the number of
        // inputs.
        if (sounds.size > 1) filter.append(sounds.joinToString("") + "amix=inputs=${sounds.size}:duration=longest:normalize=0[a];")
        // Every chain above ends with ';', so dropping the last character ends the graph on its
        // last chain.
        filter.setLength(filter.length - 1)
        args += listOf("-filter_complex", filter.toString(), "-map", "[v]")
        when {
            sounds.size > 1 -> args += listOf("-map", "[a]")
            // A single sound is mapped by its label, [a0] or [t0].
            sounds.size == 1 -> args += listOf("-map", sounds.first())
        }
        args += listOf("-t", sec(duration)) + ENCODE + output.path
        ffmpeg.run(args, duration, onProgress)
        return output
    }

    /**
     * A frame's picture: its full-size asset, or else its drawable.
     */
    private fun overlay(path: String, drawable: Int): File? {
        // null when neither the asset nor the drawable can be decoded; the frame is then left out.
        val bitmap = GlFrameFilter.decodePath(path) ?: BitmapFactory.decodeResource(context.resources, drawable) ?: return null
        // Named after the drawable, so frames with the same drawable write the same file.
        return png(bitmap, "frame_$drawable")
    }

    private fun png(bitmap: Bitmap, name: String): File {
        val file = File(workDir, "$name.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /**
     * Fits the picture inside width x height keeping its aspect, and pads the rest with black,
     * centred.
     */
    private fun fit(width: Int, height: Int) =
        "scale=$width:$height:force_original_aspect_ratio=decrease,pad=$width:$height:(ow-iw)/2:(oh-ih)/2,setsar=1"

    /**
     * Rounds down to an even number, 2 at least: 721 gives 720, and 1 gives 2.
     */
    private fun even(value: Int) = max(2, value - value % 2)

    /**
     * Locale.US keeps a dot as the decimal mark: 1500 ms gives 1.500.
     */
    private fun sec(ms: Long) = String.format(Locale.US, "%.3f", ms / 1000.0)

    private fun num(value: Float) = String.format(Locale.US, "%.4f", value)


    companion object {
        /** The system property that points at another ffmpeg binary. */
        const val KEY_PATH = "ffmpeg.path"

        // Frame rate of the joined and stop motion outputs.
        private const val FPS = 30
        // Length of each stop motion frame.
        private const val STOP_FRAME_MS = 100L
        private const val AUDIO_FORMAT = "aformat=sample_fmts=fltp:sample_rates=44100:channel_layouts=stereo"
        // Encoder settings for the video outputs; +faststart puts the index at the front of the
        // file.
        private val ENCODE = listOf(
            "-c:v", "libx264", "-preset", "veryfast", "-pix_fmt", "yuv420p", "-c:a", "aac", "-movflags", "+faststart"
        )

        /** The name of the thread that runs a command. */
        const val THREAD = "command"

        /** The ffmpeg of the running command; one runs at a time. */
        @Volatile
        private var running: FFmpeg? = null

        /** The thread of the last command. */
        @Volatile
        private var worker: Thread? = null
    }
}
