/*
 * A horizontal carousel of gradients that snaps one item to the center and reports which gradient
 * settled there. Side padding lets the first and last items reach the center. When scrolling
 * stops, the snapped child's position indexes into CollageGradient.values(), becomes the selection
 * and is sent to gradientListener. A tap only scrolls to the tapped item, and the selection
 * follows once that scroll goes idle.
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
import com.lordevio.ui.collage.adapter.GradientAdapter
import com.lordevio.ui.collage.enums.CollageGradient
import com.lordevio.ui.speed.widget.picker.RecyclerItemClickListener

import kotlin.jvm.JvmOverloads

import kotlinx.android.synthetic.main.collage_image_chooser.view.*

import stop.motion.app.R

class CollageGradientChooser @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    var gradientListener: ((CollageGradient) -> Unit)? = null
    /**
     * Holds the first enum entry until a snap settles on another item.
     */
    var selectedGradient = CollageGradient.values()[0]

    init {
        inflate(context, R.layout.collage_image_chooser, this)

        initPadding()
        initImages()
        images.addOnItemTouchListener(
            RecyclerItemClickListener(context,
                object : RecyclerItemClickListener.OnItemClickListener {

                    override fun onItemClick(view: View, position: Int) {
                        // Selection is not set here. It changes only when the smooth scroll
                        // reaches the idle state.
                        images.smoothScrollToPosition(position)
                    }
                })
        )
    }

    fun getGradient(): CollageGradient = selectedGradient

    private fun initPadding() {
        val screenWidth = getDisplayWidth(context)
        clipToPadding = false
        // Side padding is half the screen width, minus half an item, minus the item padding. With
        // a 1080 px screen, 200 px items and 10 px padding, each side gets 540 - 100 - 10 = 430
        // px, so an edge item can sit in the center.
        val halfSize = (resources.getDimension(R.dimen.collage_image_size) / 2).toInt()
        val padding = resources.getDimension(R.dimen.collage_image_padding).toInt()
        images.setPadding(
            screenWidth / 2 - halfSize - padding,
            0,
            screenWidth / 2 - halfSize - padding,
            0
        )
    }

    private fun initImages() {
        val lm = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        images.layoutManager = lm

        val snapHelper = LinearSnapHelper()
        snapHelper.attachToRecyclerView(images)
        // Gives the snap listener a callback that calls vibrate with context and 3.
        val snapOnScrollListener =
            SnapOnScrollListener(snapHelper, SnapOnScrollListener.Behavior.NOTIFY_ON_SCROLL) {
                vibrate(context,  3)
            }
        images.addOnScrollListener(snapOnScrollListener)

        // The adapter callback does nothing, so taps and snaps are the only source of selection.
        images.adapter = GradientAdapter(callback = { })

        images.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Only a stopped scroll counts, so a fling passing over items does not change the
                // selection.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    snapHelper.findSnapView(lm)?.let { snapChild ->
                        val position: Int = lm.getPosition(snapChild)
                        // The position must be a valid enum index. A value of -1, or one at or
                        // past the gradient count, is ignored. The listener fires on every valid
                        // idle snap, even when the gradient has not changed.
                        if (position >= 0 && position < CollageGradient.values().size) {
                            selectedGradient = CollageGradient.values()[position]
                            gradientListener?.invoke(selectedGradient)
                        }
                    }
                }
            }
        })
    }

}
