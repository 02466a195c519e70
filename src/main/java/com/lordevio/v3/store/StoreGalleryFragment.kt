/*
 * Shows a single-pick video gallery in a ViewPager2 kept in step with a segmented button group,
 * and reports the picked item to the constructor callback. Setup runs inside the requestStorage
 * callback, so the views are wired only once that callback fires. The tab listener and the pager
 * listener each compare positions before moving the other, which keeps them from driving each
 * other in a loop. The pager callback is registered during setup and removed in onDestroyView.
 */
package com.lordevio.v3.store

import android.os.Bundle
import androidx.viewpager2.widget.ViewPager2
import com.addisonelliott.segmentedbutton.SegmentedButtonGroup
import com.lordevio.ui.base.annotations.Layout as ScreenLayout
import com.lordevio.ui.base.annotations.Title as ScreenTitle
import com.lordevio.ui.base.extensions.requestStorage
import com.lordevio.ui.collage.widget.state.CollageGalleryState
import com.lordevio.ui.gallery.adapter.SelectManager
import com.lordevio.ui.gallery.adapter.TabMediaAdapter as GalleryPagerAdapter
import com.lordevio.ui.gallery.model.MediaItem
import com.lordevio.ui.gallery.model.MediaType
import com.lordevio.ui.main.MainBaseFragment
import stop.motion.app.R

@ScreenTitle(title = R.string.gallery_title)
@ScreenLayout(R.layout.fragment_store_gallery)
class StoreGalleryFragment(private val onMediaSelected: (MediaItem) -> Unit = {}) : MainBaseFragment() {

    private var selection: SelectManager? = null

    // Forwards only the first item, so the caller must pass a non-empty list.
    private fun notifySelection(selection: List<MediaItem>) {
        onMediaSelected(selection[0])
    }

    /**
     * The gallery is built only after storage permission is granted. The privacy consent is asked
     * on the main screen, before any pack is opened.
     */
    override fun onViewCreated(savedState: Bundle?) {
        super.onViewCreated(savedState)
        requestStorage({ setupGallery(savedState) })
    }

    companion object {
        private const val STATE_GALLERY = "state_gallery"
    }

    // Kept in a field so the same instance can be unregistered in onDestroyView.
    private val pageListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            val group = requireView().findViewById<SegmentedButtonGroup>(R.id.tabs)
            if (group.position != position)
                group.setPosition(position, true)
        }
    }

    private fun setupGallery(savedState: Bundle?) {
        // Restores the selected items saved under STATE_GALLERY, or falls back to a default
        // CollageGalleryState when there is no bundle or no saved entry.
        val previousState = savedState?.getParcelable<CollageGalleryState>(STATE_GALLERY)
                ?: CollageGalleryState()
        // The trailing callback reads the selection field, which is assigned on the next step. It
        // forwards only a non-empty selection.
        val mediaSelection = SelectManager(1, null, {}) {
            val selectedMedia = selection!!.selected
            if (selectedMedia.isNotEmpty()) {
                notifySelection(selectedMedia)
            }
        }
        selection = mediaSelection
        selection?.setSelected(previousState.selected.toMutableList())
        val viewPager = requireView().findViewById<ViewPager2>(R.id.pager)
        // The pack screen plays the pick in its video player: videos only.
        viewPager.adapter = GalleryPagerAdapter(requireContext(), selection!!, savedState, listOf(MediaType.Video))
        val segmentedButtons = requireView().findViewById<SegmentedButtonGroup>(R.id.tabs)
        segmentedButtons.setOnPositionChangedListener { syncPagerPosition(it) }
        // Aligns the buttons with the pager's current page, without animation, before the page
        // callback is registered.
        segmentedButtons.setPosition(viewPager.currentItem, false)
        viewPager.registerOnPageChangeCallback(pageListener)
    }

    private fun syncPagerPosition(position: Int) {
        val viewPager = requireView().findViewById<ViewPager2>(R.id.pager)
        if (viewPager.currentItem != position)
            viewPager.setCurrentItem(position, true)
    }

    override fun onDestroyView() {
        // The view is still available here, so the callback is removed before super tears the view
        // down.
        requireView().findViewById<ViewPager2>(R.id.pager).unregisterOnPageChangeCallback(pageListener)
        super.onDestroyView()
    }
}
