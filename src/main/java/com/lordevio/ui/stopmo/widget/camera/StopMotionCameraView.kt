package com.lordevio.ui.stopmo.widget.camera

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout
import com.lordevio.core.extensions.withSchedulers
import io.fotoapparat.Fotoapparat
import io.reactivex.Single
import java.io.File

/**
 * The camera preview of the stop motion screen. It starts and stops the camera with the screen,
 * switches lens and flash, and takes each frame into a file.
 */
class StopMotionCameraView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var camera: Fotoapparat? = null

    init {
        setBackgroundColor(Color.BLACK)
    }

    fun initFotoapparat() {
        val camera = camera ?: Fotoapparat(this).also { camera = it }
        camera.start()
    }

    fun onStart() = initFotoapparat()

    fun onStop() {
        camera?.stop()
    }

    /** Switches between the back and the front lens, then shows the buttons the new lens allows. */
    fun toggleCamera(flash: CompoundButton, switchCamera: View) = View.OnClickListener {
        camera?.let {
            it.lens = if (it.lens == Fotoapparat.Lens.BACK) Fotoapparat.Lens.FRONT else Fotoapparat.Lens.BACK
            adjustViews(flash, switchCamera)
        }
    }

    fun toggleFlash() = CompoundButton.OnCheckedChangeListener { _, isChecked ->
        camera?.flash = isChecked
    }

    /** Shows the flash button only for a lens with a flash, and the switch only with two lenses. */
    fun adjustViews(flash: CompoundButton, switchCamera: View) {
        val camera = camera
        flash.visibility = if (camera?.hasFlash() == true) View.VISIBLE else View.GONE
        if (camera != null) camera.flash = flash.isChecked && camera.hasFlash()
        switchCamera.visibility = if (camera?.hasFrontLens() == true) View.VISIBLE else View.GONE
    }

    /**
     * Takes a photo into [file]; [callback] gets the shot as a stream that delivers the picture on
     * the main thread once the file is written.
     */
    fun takePhoto(file: File, callback: (Single<Bitmap>) -> Unit) {
        val camera = camera
        val shot = if (camera == null) Single.error(IllegalStateException("The camera is not started"))
        else Single.fromCallable { camera.takePicture(file) }
        callback(shot.withSchedulers())
    }
}
