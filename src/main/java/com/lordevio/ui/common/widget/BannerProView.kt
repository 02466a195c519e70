/*
 * A layout that inflates the pro banner into itself and loads its crown image with Glide,
 * center-cropped. applyBannerTo reserves the banner's height as bottom padding on a RecyclerView.
 */
package com.lordevio.ui.common.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.lordevio.ui.base.extensions.dimenInt
import stop.motion.app.R

class BannerProView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Read once at construction from the banner_height dimension.
     */
    private val bannerPadding: Int = context.dimenInt(R.dimen.banner_height)


    init {
        inflate(context, R.layout.v2_layout_banner_pro, this)
        initCrown()
    }

    private fun initCrown() {
        val options = RequestOptions.bitmapTransform(CenterCrop())
        Glide.with(this)
            .load(R.drawable.v2_crown_transparent)
            .apply(options)
            .into(findViewById<ImageView>(editor.video.motion.fast.slow.R.id.crown))

    }

    fun applyBannerTo(recyclerView: RecyclerView) {
        // Keeps the left, top and right paddings and replaces only the bottom one.
        recyclerView.setPadding(recyclerView.paddingLeft, recyclerView.paddingTop, recyclerView.paddingRight, bannerPadding)
        // Lets list items draw into the padding while scrolling, so the padding only adds space
        // after the last item.
        recyclerView.clipToPadding = false
    }
}
