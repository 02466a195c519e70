package com.lordevio.v3.store.widget

import android.graphics.drawable.Drawable
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Loads the image and hands it to onReady, for uses other than an ImageView (a background).
 */
fun RequestBuilder<Drawable>.intoDrawable(onReady: (Drawable) -> Unit) {
    into(object : CustomTarget<Drawable>() {
        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) = onReady(resource)

        override fun onLoadCleared(placeholder: Drawable?) {}
    })
}
