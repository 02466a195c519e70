package com.lordevio.v3.store

import android.os.Bundle
import androidx.viewpager2.widget.ViewPager2
import com.addisonelliott.segmentedbutton.SegmentedButtonGroup
import com.lordevio.ui.collage.widget.state.CollageGalleryState
import com.lordevio.ui.dialog.privacy.PrivacyDialog
import com.lordevio.ui.gallery.model.MediaItem
import com.lordevio.ui.main.MainBaseFragment
import common.PrivacyPolicy
import gallery.GalleryPagerAdapter
import gallery.MediaSelection
import permissions.Permission
import permissions.requestPermission
import screens.Screen
import screens.ScreenLayout
import screens.ScreenTitle
import stop.motion.app.R
import views.ViewIds

@Screen
@ScreenTitle(title = R.string.gallery_title)
@ScreenLayout(R.layout.fragment_store_gallery)
class StoreGalleryFragment(private val onMediaSelected: (MediaItem) -> Unit) : MainBaseFragment(),
    PrivacyDialog.Host {

    private var selection: MediaSelection<MediaItem>? = null

    /**
     * Only the first item is passed on. The max count of 1 and the non-empty check in setupGallery
     * mean it is the only one.
     */
    private fun notifySelection(selection: List<MediaItem>) {
        onMediaSelected(selection[0])
    }

    override var permissionCallback: (() -> Unit)? = null

    override fun onViewCreated(savedState: Bundle?) {
        super.onViewCreated(savedState)
        // With consent required, the storage request waits until the privacy host calls
        // permissionCallback. The gallery is built only after permission is granted.
        if (PrivacyPolicy.isConsentRequired()) {
            // Storage permission is requested only after the privacy dialog
            permissionCallback = {
                requestPermission(this, Permission.Storage) { setupGallery(savedState) }
            }
            navigator()?.setPrivacyHost(this)
            navigator()?.showPrivacyDialog()
        } else {
            requestPermission(this, Permission.Storage) { setupGallery(savedState) }
        }
    }

    companion object {
        private const val STATE_GALLERY = "state_gallery"
    }

    /**
     * The position checks here and in syncPagerPosition stop the tabs and the pager from endlessly
     * re-setting each other.
     */
    private val pageListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            val group = requireView().findViewById<SegmentedButtonGroup>(ViewIds.tabs)
            if (group.position != position)
                group.setPosition(position, true)
        }
    }

    private fun setupGallery(savedState: Bundle?) {
        // Falls back to an empty state when there is no saved bundle or no saved entry.
        val previousState = savedState?.getParcelable<CollageGalleryState>(STATE_GALLERY)
                ?: CollageGalleryState()
        val collageSelection = MediaSelection<MediaItem>(MediaSelection.Mode.Number)
                .apply { setMaxCount(1) }
        selection = collageSelection
        selection?.setOnSelectionChanged { _, _ ->
            val selectedMedia = selection!!.selectedItems
            // The list is empty after a deselection, and no callback is fired then.
            if (selectedMedia.isNotEmpty()) {
                notifySelection(selectedMedia)
            }
        }
        selection?.restore(previousState.items)
        val viewPager = requireView().findViewById<ViewPager2>(ViewIds.pager)
        viewPager.adapter = GalleryPagerAdapter(requireContext(), selection!!, savedState)
        val segmentedButtons = requireView().findViewById<SegmentedButtonGroup>(ViewIds.tabs)
        segmentedButtons.setOnPositionChangedListener { syncPagerPosition(it) }
        // Matches the tabs to the pager without animation before the page callback is registered.
        segmentedButtons.setPosition(viewPager.currentItem, false)
        viewPager.registerOnPageChangeCallback(pageListener)
    }

    private fun syncPagerPosition(position: Int) {
        val viewPager = requireView().findViewById<ViewPager2>(ViewIds.pager)
        if (viewPager.currentItem != position)
            viewPager.setCurrentItem(position, true)
    }

    /**
     * Runs before super so requireView() still returns the view when the callback is removed.
     */
    override fun onDestroyView() {
        permissionCallback = null
        requireView().findViewById<ViewPager2>(ViewIds.pager).unregisterOnPageChangeCallback(pageListener)
        super.onDestroyView()
    }
}
