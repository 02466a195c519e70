/*
 * Binds each row of a media cursor to a cell built in code: a center-cropped thumbnail with a
 * small number badge in the top end corner. Taps go to the shared SelectManager, as toggle in
 * multiple mode or pick in single mode. While attached, the adapter listens to the manager and
 * redraws every cell on each change, so all badge numbers stay current. Binding reads the cursor
 * by moving it, so getItem leaves it at the last position read.
 */
package com.lordevio.ui.gallery.adapter

import android.content.Context
import android.database.Cursor
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lordevio.core.extensions.gone
import com.lordevio.core.extensions.show
import com.lordevio.ui.gallery.model.MediaItem
import com.lordevio.ui.gallery.model.MediaType
import com.lordevio.ui.gallery.widget.MediaNumCheckBoxView
import stop.motion.app.R

/**
 * The media of the cursor as square thumbnails. In multiple mode each one shows its number in
 * the selection.
 */
class MediaAdapter(
    val context: Context,
    private val cursor: Cursor,
    private val mode: Mode,
    private val mediaType: MediaType,
    val manager: SelectManager
) : RecyclerView.Adapter<MediaAdapter.MediaViewHolder>() {

    /**
     * Each cell's height is the parent width divided by this column count.
     */
    private val spanCount = context.resources.getInteger(R.integer.grid_gallery_count)
    /**
     * Kept in a field so the same lambda instance is added and removed; a fresh lambda would not
     * match on removal.
     */
    private val refresh: () -> Unit = { notifyDataSetChanged() }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        manager.addListener(refresh)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        manager.removeListener(refresh)
        super.onDetachedFromRecyclerView(recyclerView)
    }

    fun getItem(position: Int): MediaItem {
        cursor.moveToPosition(position)
        return MediaItem.createItem(cursor, mediaType)
    }

    override fun getItemCount() = cursor.count

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaViewHolder {
        // For example, a 1080 px parent with 3 columns gives 360 px tall cells. A parent not yet
        // laid out has width 0, and the cell then wraps its content.
        val size = parent.width / spanCount
        val image = ImageView(context).apply {
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        val number = MediaNumCheckBoxView(context).apply {
            // 24 dp in pixels; at density 2.0 that is 48 px.
            val side = (24 * resources.displayMetrics.density).toInt()
            layoutParams = FrameLayout.LayoutParams(side, side, Gravity.TOP or Gravity.END)
            gravity = Gravity.CENTER
        }
        val cell = FrameLayout(context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, if (size > 0) size else ViewGroup.LayoutParams.WRAP_CONTENT)
            addView(image)
            addView(number)
        }
        return MediaViewHolder(cell, image, number)
    }

    override fun onBindViewHolder(holder: MediaViewHolder, position: Int) {
        val item = getItem(position)
        Glide.with(holder.image)
            .load(item.uri)
            .apply(RequestOptions().centerCrop())
            .into(holder.image)
        if (mode == Mode.Multiple) {
            holder.number.show()
            // Passes the zero-based place in the selection, or -1 when the item is not picked.
            holder.number.setNum(manager.indexOf(item))
        } else {
            holder.number.gone()
        }
        holder.itemView.setOnClickListener {
            // The item read at bind time is captured, so the click acts on the row shown in this
            // cell.
            if (mode == Mode.Multiple) manager.toggle(item) else manager.pick(item)
        }
    }

    class MediaViewHolder(view: View, val image: ImageView, val number: MediaNumCheckBoxView) :
        RecyclerView.ViewHolder(view)
}
