package com.lordevio.core.filter.overlay

import android.graphics.Bitmap
import com.lordevio.ui.App

/**
 * Draws the overlay image the editor saved for the property with this id (a text or a sticker).
 * The editor saves those bitmaps already flipped for GL.
 */
class GlImageFilter(val id: String) : GlOverlayFilter(false) {

    override fun bitmap(width: Int, height: Int): Bitmap? {
        val image = App.bitmapStorage().get(id) ?: return null
        return if (image.width == width && image.height == height) image
        else Bitmap.createScaledBitmap(image, width, height, true)
    }
}
