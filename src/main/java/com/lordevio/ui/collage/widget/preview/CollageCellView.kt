/*
 * Shows one collage cell: it inflates a layout with an image, a play button and a close button,
 * and keeps them in step with the assigned CellModel and the editing flag. Setting model refreshes
 * the image, click handlers and button visibility; setting isEditing refreshes the image's editing
 * mode and visibility. Clicks are forwarded to playListener or closeListener with the current
 * model.
 */
package com.lordevio.ui.collage.widget.preview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.lordevio.core.extensions.gone
import com.lordevio.core.extensions.show
import com.lordevio.ui.collage.widget.models.CellModel
import com.lordevio.ui.gallery.model.MediaType
import stop.motion.app.R

class CollageCellView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : CellView(context, attrs, defStyleAttr) {

    /**
     * Runs before the property initializers below, so the views start with no model and editing
     * off; the layout is inflated first because every update looks up its child views.
     */
    init {
        View.inflate(context, R.layout.collage_block_layout, this)
        updateImage()
        updateListeners()
        updateVisibility()
        updateImageEditing()
    }

    var model: CellModel? = null
        set(value) {
            field = value
            updateImage()
            updateListeners()
            updateVisibility()
        }

    fun setCornerRadius(radius: Float) {
        findViewById<CollageImageView>(editor.video.motion.fast.slow.R.id.image).cornerRadius = radius
    }

    var isEditing: Boolean = false
        set(value) {
            field = value
            updateImageEditing()
            updateVisibility()
        }

    var closeListener: ((CellModel) -> Unit)? = null
    var playListener: ((CellModel) -> Unit)? = null

    private fun updateImageEditing() {
        findViewById<CollageImageView>(editor.video.motion.fast.slow.R.id.image).isEditing = isEditing
    }

    private fun updateImage() {
        findViewById<CollageImageView>(editor.video.motion.fast.slow.R.id.image).setModel(model)
    }

    private fun updateListeners() {
        val item = model?.item
        // The item is captured when the handlers are attached, so each model change reattaches
        // them; play reacts only to video items.
        findViewById<ImageView>(editor.video.motion.fast.slow.R.id.play).setOnClickListener { if (item != null && item.type == MediaType.Video) playListener?.invoke(model!!) }
        findViewById<ImageView>(editor.video.motion.fast.slow.R.id.close).setOnClickListener { if (item != null) closeListener?.invoke(model!!) }
    }

    /**
     * Does nothing without a model; otherwise hands the model's bound to the base view, directly
     * here or animated in setBoundAnimateByModel.
     */
    fun setBoundByModel() {
        model?.let {
            setBound(it.bound)
        }
    }

    fun setBoundAnimateByModel() {
        model?.let {
            setBoundAnimate(it.bound)
        }
    }

    /**
     * Without an item both buttons are hidden; while editing only close shows; otherwise only play
     * shows, and only for video items.
     */
    private fun updateVisibility() {
        val item = model?.item
        if (item != null) {
            if (isEditing) {
                findViewById<ImageView>(editor.video.motion.fast.slow.R.id.close).show()
                findViewById<ImageView>(editor.video.motion.fast.slow.R.id.play).gone()
            } else {
                findViewById<ImageView>(editor.video.motion.fast.slow.R.id.close).gone()
                if (item.type == MediaType.Video) {
                    findViewById<ImageView>(editor.video.motion.fast.slow.R.id.play).show()
                } else {
                    findViewById<ImageView>(editor.video.motion.fast.slow.R.id.play).gone()
                }
            }
        } else {
            findViewById<ImageView>(editor.video.motion.fast.slow.R.id.close).gone()
            findViewById<ImageView>(editor.video.motion.fast.slow.R.id.play).gone()
        }
    }
}
