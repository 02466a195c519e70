package com.lordevio.ui.stopmo.widget.camera

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * Over the camera preview: shows a frame just taken and fades it out, so the shot is seen.
 */
class CameraSceneView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    init {
        scaleType = ScaleType.CENTER_CROP
        alpha = 0f
    }

    fun startTransition(bitmap: Bitmap) {
        animate().cancel()
        setImageBitmap(bitmap)
        alpha = 1f
        animate().alpha(0f).setDuration(DURATION).withEndAction { setImageDrawable(null) }.start()
    }

    companion object {
        private const val DURATION = 400L
    }
}
