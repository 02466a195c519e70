/*
 * Shows the CollageImage values as a horizontal, snapping list and reports whichever item settles
 * in the middle. Construction inflates the layout, pads the list so its ends can reach the center,
 * then wires the snap helper and the scroll listeners. A tap on an item only smooth-scrolls to it.
 * Selection happens only when scrolling goes idle: the snapped view's adapter position is used as
 * an index into CollageImage.values(), which updates selectedImage and then calls imageListener.
 */
package com.lordevio.ui.collage.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.core.extensions.vibrate
import com.lordevio.ui.base.extensions.getDisplayWidth
import com.lordevio.ui.collage.adapter.ImageAdapter
import com.lordevio.ui.collage.enums.CollageImage
import com.lordevio.ui.speed.widget.picker.RecyclerItemClickListener
import kotlinx.android.synthetic.main.collage_image_chooser.view.*
import stop.motion.app.R

class CollageImageChooser @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Starts as the first enum constant and is changed in this class only by the idle handler
     * below; assigning it from outside does not scroll the list.
     */
    var selectedImage: CollageImage = CollageImage.values()[0]

    val image: CollageImage
        get() = selectedImage

    var imageListener: ((image: CollageImage) -> Unit)? = null

    init {
        inflate(context, R.layout.collage_image_chooser, this)
        initPadding()
        initImages()
        // A tap never selects directly; any selection change comes from the idle handler once the
        // scroll settles.
        images.addOnItemTouchListener(RecyclerItemClickListener(context, object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                images.smoothScrollToPosition(position)
            }
        }))
    }

    private fun initPadding() {
        val width = getDisplayWidth(context)
        clipToPadding = false
        val sidePadding: Int = (resources.getDimension(R.dimen.collage_image_size) / 2).toInt()
        val padding: Int = resources.getDimension(R.dimen.collage_image_padding).toInt()
        // Each side gets half the display width minus half an item and its padding, e.g. a 1080 px
        // display with a 200 px image and 10 px padding gives 540 - 100 - 10 = 430 px, so the
        // first and last items can be scrolled to the center.
        images.setPadding(width / 2 - sidePadding - padding, 0, width / 2 - sidePadding - padding, 0)
    }

    private fun initImages() {
        val layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        images.layoutManager = layoutManager
        val snapHelper = LinearSnapHelper()

        val scrollListener = SnapOnScrollListener(
            snapHelper, SnapOnScrollListener.Behavior.NOTIFY_ON_SCROLL,
            { context.vibrate(5) }
        )
        images.addOnScrollListener(scrollListener)

        snapHelper.attachToRecyclerView(images)
        images.adapter = ImageAdapter {
            // nothing
        }

        images.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val snappedView: View? = snapHelper.findSnapView(layoutManager)
                    snappedView?.let {
                        val pos = layoutManager.getPosition(it)
                        // The guard drops NO_POSITION (-1) and any position past the enum's size,
                        // so an adapter holding more items than CollageImage values never throws
                        // here.
                        if (pos >= 0 && pos < CollageImage.values().size) {
                            selectedImage = CollageImage.values()[pos]
                            imageListener?.invoke(selectedImage)
                        }
                    }
                }
            }
        })
    }
}
