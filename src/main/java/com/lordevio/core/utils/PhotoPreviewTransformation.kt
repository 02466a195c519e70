/*
 * A Glide transformation that rotates a bitmap by a fixed number of degrees; equality and the disk
 * cache key both include the rotation, so results with different rotations are cached apart.
 */
package com.lordevio.core.utils

import android.graphics.Bitmap
import android.graphics.Matrix
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/** Turns a photo upright by its EXIF rotation in degrees. */
class PhotoPreviewTransformation(private val rotation: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // Multiples of 360, such as 0 or -360, return the input bitmap untouched.
        if (rotation % 360 == 0) return toTransform
        val matrix = Matrix().apply { postRotate(rotation.toFloat()) }
        // With 90 or 270 degrees the new bitmap swaps width and height.
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.width, toTransform.height, matrix, true)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("$ID$rotation".toByteArray(Key.CHARSET))
    }

    override fun equals(other: Any?): Boolean = other is PhotoPreviewTransformation && other.rotation == rotation

    override fun hashCode(): Int = ID.hashCode() * 31 + rotation

    private companion object {
        const val ID = "com.lordevio.core.utils.PhotoPreviewTransformation"
    }
}
