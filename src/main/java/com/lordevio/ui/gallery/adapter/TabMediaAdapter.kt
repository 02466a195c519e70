/*
 * Each pager page is a GalleryRecyclerView for one media type. Every page runs in multiple mode
 * and shares one SelectManager, so picks on any page count toward the same selection and limit.
 * Bound pages are remembered by type so their scroll state can be written to a bundle. When that
 * bundle comes back as savedState, each page gets its state back on bind.
 */
package com.lordevio.ui.gallery.adapter

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.ui.gallery.model.MediaType
import com.lordevio.ui.gallery.widget.GalleryRecyclerView

/**
 * The pages of a pager (the photos, then the videos, unless types names others), picked into one
 * selection.
 */
class TabMediaAdapter(
    val context: Context,
    private val selectManager: SelectManager,
    private val savedState: Bundle?,
    private val types: List<MediaType> = listOf(MediaType.Image, MediaType.Video)
) : RecyclerView.Adapter<TabMediaAdapter.PageViewHolder>() {
    /**
     * Holds only the pages bound so far, so a type never shown saves nothing; rebinding a type
     * replaces its entry.
     */
    private val pages = mutableMapOf<MediaType, GalleryRecyclerView>()

    override fun getItemCount() = types.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PageViewHolder(
        GalleryRecyclerView(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    )

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        val type = types[position]
        pages[type] = holder.gallery
        holder.gallery.loadGallery(type, Mode.Multiple, selectManager, savedState?.getParcelable<Parcelable>(key(type)))
    }

    /**
     * Keeps where each page is scrolled to.
     */
    fun saveState(outState: Bundle) {
        pages.forEach { (type, gallery) -> outState.putParcelable(key(type), gallery.state) }
    }

    /**
     * Built from the type's name, so Image gives "gallery_page_Image".
     */
    private fun key(type: MediaType) = "$KEY_PAGE${type.name}"

    class PageViewHolder(val gallery: GalleryRecyclerView) : RecyclerView.ViewHolder(gallery)

    companion object {
        private const val KEY_PAGE = "gallery_page_"
    }
}
