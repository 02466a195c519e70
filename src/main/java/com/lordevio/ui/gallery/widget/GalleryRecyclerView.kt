/*
 * Shows device images or videos in a fixed-column grid, and exposes the selection held by its
 * adapter and the scroll state of its layout manager. Callers run loadGallery, which picks a
 * cursor by media type, installs a new MediaAdapter and then restores any saved layout state.
 * Before any load, selected returns an empty list and selectedCount returns zero.
 */
package com.lordevio.ui.gallery.widget

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lordevio.core.extensions.imageCursor
import com.lordevio.core.extensions.videoCursor
import com.lordevio.ui.base.extensions.getDp
import com.lordevio.ui.common.widget.decorator.GridSpacingItemDecoration
import com.lordevio.ui.gallery.adapter.MediaAdapter
import com.lordevio.ui.gallery.adapter.Mode
import com.lordevio.ui.gallery.adapter.SelectManager
import com.lordevio.ui.gallery.model.MediaItem
import com.lordevio.ui.gallery.model.MediaType
import com.lordevio.ui.gallery.model.MediaType.Image
import com.lordevio.ui.gallery.model.MediaType.Video

import stop.motion.app.R

class GalleryRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    init {
        val countItem = resources.getInteger(R.integer.grid_gallery_count)
        layoutManager = GridLayoutManager(context, countItem)
        addItemDecoration(GridSpacingItemDecoration(countItem, getDp(2), false))
    }

    /**
     * The state is restored only after the adapter is set, so the saved scroll position applies to
     * the new content; a null state leaves the default position.
     */
    fun loadGallery(mediaType: MediaType, mode: Mode, selectManager: SelectManager, state: Parcelable?) {
        val cursor = when (mediaType) {
            Video -> context.videoCursor()!!
            Image -> context.imageCursor()!!
        }
        adapter = MediaAdapter(
                context,
                cursor,
                mode,
                mediaType,
                selectManager
        )
        this.state = state
    }

    fun selected(): List<MediaItem> = (adapter as? MediaAdapter)?.manager?.selected ?: emptyList()

    fun selectedCount() = (adapter as? MediaAdapter)?.manager?.selected?.size ?: 0

    /**
     * Turning off clipToPadding lets items scroll through the bottom padding instead of being cut
     * off at it.
     */
    fun setBottomPadding(value: Int) {
        setPadding(paddingLeft, paddingTop, paddingRight, value)
        clipToPadding = false
    }

    var state: Parcelable?
        get() = layoutManager?.onSaveInstanceState()
        set(value) {
            value?.let { layoutManager?.onRestoreInstanceState(it) }
        }
}
