/*
 * Shows one timeline frame as a thumbnail in an inflated layout, loading the image with Glide. An
 * optional XML attribute chooses between the selected and unselected background and shows or hides
 * the delete view. That attribute is read once, at construction, while setFrame can be called at
 * any time afterwards.
 */
package com.lordevio.ui.dialog.tutorial.widget

import android.content.Context
import android.net.Uri
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lordevio.core.extensions.hide
import com.lordevio.core.extensions.show

import kotlinx.android.synthetic.main.v2_tutorial_cut_timeline_item.view.*

import stop.motion.app.R

class CutItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        // Inflation has to come first, because initAttributes reaches frame and delete in this
        // layout.
        inflate(context, R.layout.v2_tutorial_cut_timeline_item, this)
        initAttributes(context, attrs, defStyleAttr)
    }

    fun setFrame(frame: Uri?) {
        // The placeholder drawable stays visible until the frame image has loaded.
        val options = RequestOptions().placeholder(R.drawable.mini_picasso)
        Glide.with(image).load(frame).apply(options)
            .into(image)
    }

    private fun initAttributes(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int = 0
    ) {
        // Without XML attributes, the background and delete view keep what the layout defines.
        attrs ?: return // no attrs
        val typedArray =
            context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.CutItemView,
                defStyleAttr,
                defStyleRes
            )
        try {
            if (typedArray.getBoolean(R.styleable.CutItemView_cutItemSelected, false)) {
                frame.setBackgroundResource(R.drawable.v2_item_stopmo_select)
                delete?.show()
            } else {
                frame.setBackgroundResource(R.drawable.v2_item_stopmo_unselect)
                delete?.hide()
            }
        } finally {
            // Recycling in finally returns the TypedArray even if a lookup throws.
            typedArray.recycle()
        }
    }

}
