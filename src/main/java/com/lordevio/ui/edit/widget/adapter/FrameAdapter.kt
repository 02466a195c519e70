/*
 * Feeds a horizontal frame strip with item holders sized to the frame dimension and space holders
 * that use half the display width. The model list is replaced in one of two ways. update() does a
 * full refresh, but only when the new list differs by equals. updateWithDiff() dispatches a
 * DiffUtil result instead.
 */
package com.lordevio.ui.edit.widget.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import com.lordevio.ui.base.extensions.dimenInt
import com.lordevio.ui.base.extensions.getDisplayWidth
import com.lordevio.ui.edit.widget.holder.FrameViewHolder
import com.lordevio.ui.edit.widget.holder.SpaceViewHolder
import com.lordevio.ui.edit.widget.model.FrameModelView
import stop.motion.app.R

class FrameAdapter(
    val context: Context
) : SpacingRecyclerViewAdapter<FrameViewHolder>() {

    private val frameSize = dimenInt(context, R.dimen.edit_frame_size)
    private val screenWidth = getDisplayWidth(context)

    /**
     * Passed to holders only when they are bound, so a listener set later reaches only the holders
     * bound after that.
     */
    var selectListener: ((FrameModelView) -> Unit)? = null

    override fun onBindViewItemHolder(holder: FrameViewHolder, position: Int, positionInModel: Int) =
        holder.bind(
            getItem(position),
            selectListener
        )

    override fun onCreateViewItemHolder(parent: ViewGroup): FrameViewHolder =
        FrameViewHolder(
            FrameViewHolder.createView(
                context,
                frameSize
            )
        )

    /**
     * Passes half the display width and the frame size; a 1080-wide display gives 540.
     */
    override fun onCreateViewSpaceHolder(parent: ViewGroup): SpaceViewHolder =
        SpaceViewHolder(
            SpaceViewHolder.createView(
                context,
                screenWidth / 2,
                frameSize
            )
        )

    /**
     * The diff compares the incoming list with the current models. The models are replaced before
     * the dispatch, so any rebind it triggers reads from the new list.
     */
    override fun updateWithDiff(models: List<FrameModelView>) {
        if (this.models == null) {
            this.models = models
            notifyDataSetChanged()
        }

        val diffResults = DiffUtil.calculateDiff(
            FrameModelView.DiffUtil(
                models,
                this.models
            )
        )
        this.models = models
        diffResults.dispatchUpdatesTo(updateAdapter)
        update(models)
    }

    /**
     * Compares the lists by equals. A list with equal elements skips the refresh, and any other
     * list causes a full notifyDataSetChanged with no item animations.
     */
    fun update(models: List<FrameModelView>) {
        if (this.models != models) {
            this.models = models
            notifyDataSetChanged()
        }
    }
}
