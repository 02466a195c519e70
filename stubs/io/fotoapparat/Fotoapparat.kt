// Stand-in for the Fotoapparat camera library (io.fotoapparat), which no registry here serves, and
// for the camera device it drives, which a build or test machine does not have. It keeps the state
// a camera has (started, lens, flash) and its "photo" is a plain picture of the preview's size: one
// solid colour that changes from shot to shot, with the shot's number, written to the file as JPEG.
// Only what StopMotionCameraView calls is here.
package io.fotoapparat

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import java.io.File
import java.io.FileOutputStream

class Fotoapparat(private val view: View) {

    enum class Lens { BACK, FRONT }

    var isStarted = false
        private set

    var lens = Lens.BACK

    var flash = false

    private var shots = 0

    fun start() {
        isStarted = true
    }

    fun stop() {
        isStarted = false
    }

    fun hasFrontLens(): Boolean = true

    /** Only the back lens has a flash. */
    fun hasFlash(): Boolean = lens == Lens.BACK

    /** Takes a picture, writes it to [file] as JPEG and returns it. */
    fun takePicture(file: File): Bitmap {
        check(isStarted) { "The camera is not started" }
        val width = if (view.width > 0) view.width else DEFAULT_WIDTH
        val height = if (view.height > 0) view.height else DEFAULT_HEIGHT
        shots++
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.HSVToColor(floatArrayOf((shots * 37f) % 360f, 0.4f, if (flash) 0.9f else 0.6f)))
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = height / 8f
            textAlign = Paint.Align.CENTER
        }
        canvas.drawText(shots.toString(), width / 2f, height / 2f, paint)
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return bitmap
    }

    companion object {
        private const val DEFAULT_WIDTH = 480
        private const val DEFAULT_HEIGHT = 640
    }
}
