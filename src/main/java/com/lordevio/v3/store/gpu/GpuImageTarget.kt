package com.lordevio.v3.store.gpu

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import jp.co.cyberagent.android.gpuimage.GPUImageView

/**
 * Puts a bitmap that Glide loaded, at the view's size, into a GPUImageView. The app's filters take
 * their texture bottom row first, so the bitmap goes in upside down to show upright.
 */
class GpuImageTarget(view: GPUImageView) : CustomViewTarget<GPUImageView, Bitmap>(view) {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        val flip = Matrix().apply { preScale(1f, -1f) }
        view.setImage(Bitmap.createBitmap(resource, 0, 0, resource.width, resource.height, flip, false))
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {}

    override fun onResourceCleared(placeholder: Drawable?) {}
}
