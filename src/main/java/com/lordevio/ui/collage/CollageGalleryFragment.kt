/*
 * Lets the user pick media for a collage across tabbed gallery pages, then either returns the
 * picks to a CollageMoreGalleryActivity host or passes them on through the router. Storage
 * permission must be granted before initGalleries builds the SelectManager and the pager, so the
 * later steps allow for a missing selectManager. The SelectManager is shared by the pager adapter
 * and the next button: its count drives the button's visibility, and its selection is what gets
 * submitted. The selection and the loop toggle are saved under KEY_STATE and restored when the
 * fragment is recreated.
 */
package com.lordevio.ui.collage

import android.os.Bundle
import androidx.viewpager2.widget.ViewPager2
import com.lordevio.core.extensions.gone
import com.lordevio.core.extensions.goneAnimate
import com.lordevio.core.extensions.showAnimate
import com.lordevio.core.extensions.showSnackBar
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.base.annotations.Back
import com.lordevio.ui.base.annotations.Layout
import com.lordevio.ui.base.annotations.StatusBar
import com.lordevio.ui.base.annotations.Title
import com.lordevio.ui.base.extensions.requestStorage
import com.lordevio.ui.collage.provider.Grid
import com.lordevio.ui.collage.widget.state.CollageGalleryState
import com.lordevio.ui.gallery.adapter.SelectManager
import com.lordevio.ui.gallery.adapter.TabMediaAdapter
import com.lordevio.ui.gallery.model.MediaItem
import com.lordevio.ui.main.MainBaseFragment
import kotlinx.android.synthetic.main.fragment_collage_gallery.*
import stop.motion.app.R

@Title(title = R.string.gallery_title)
@Back
@StatusBar(color = R.color.theme_background)
@Layout(layout = R.layout.fragment_collage_gallery)
class CollageGalleryFragment : MainBaseFragment() {

    companion object {
        const val KEY_STATE = "state_gallery"
    }

    private var selectManager: SelectManager? = null

    override fun onViewCreated(savedInstanceState: Bundle?) {
        super.onViewCreated(savedInstanceState)

        // Looping matters only when continuing to the next screen, so the toggle is hidden when
        // picking for a result.
        if (isForResult) {
            isLoop.gone()
        }

        // No cancel callback is passed, so a denial only shows the retry snackbar and the gallery
        // stays uninitialised.
        requestStorage({ initGalleries(savedInstanceState, maxSelect()) })
    }

    private fun showMaxAlert() {
        showSnackBar(getString(R.string.collage_picker_limit_error, maxSelect().toString()))
    }

    private fun initGalleries(savedInstanceState: Bundle?, maxSelect: Int) {
        val state = savedInstanceState?.getParcelable<CollageGalleryState>(KEY_STATE) ?: CollageGalleryState()

        // The first lambda reports hitting the limit; the second receives the new selected count
        // and updates the next button.
        selectManager = SelectManager(maxSelect, null, {
            showMaxAlert()
        }, {
            updateNext(it)
        })

        selectManager?.setSelected(state.selected.toMutableList())
        isLoop.isEnabled = true
        isLoop.isChecked = state.isLoop
        pager.adapter = TabMediaAdapter(context!!, selectManager!!, savedInstanceState)

        next.setOnClickListener {
            debounceAction {
                val selected = selectManager!!.selected
                // Bounds are checked again at tap time; for example, outside result mode minSelect
                // is 2, so a single selected item does nothing.
                if (minSelect() <= selected.size && maxSelect >= selected.size) {
                    Tracker.trackCollageSelect(selected)
                    if (isForResult) {
                        closeWithResult(selected)
                    } else {
                        router?.next(this, CollageGalleryState(selected, isLoop.isChecked))
                    }
                }
            }
        }
        tabs.setOnPositionChangedListener {
            pager?.setCurrentItem(it, true)
        }
        tabs.setPosition(pager.currentItem, false)

        updateNext(selectManager!!.count())
    }

    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)

        // Returns before saving anything if the gallery was never initialised, for example while
        // storage is still not granted.
        val selected = selectManager?.selected?.toList() ?: return
        outState.putParcelable(KEY_STATE, CollageGalleryState(selected, isLoop?.isChecked ?: return))
        (pager?.adapter as? TabMediaAdapter)?.saveState(outState)
    }

    override fun onResume() {
        super.onResume()
        // The page callback is registered only while resumed and removed in onPause, and it keeps
        // the tabs in step with swipes.
        pager.registerOnPageChangeCallback(listener)
    }

    override fun onPause() {
        super.onPause()
        pager.unregisterOnPageChangeCallback(listener)
    }

    private val listener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            tabs.setPosition(position, true)
        }
    }

    private fun updateNext(selectedCount: Int) {
        if (selectedCount >= minSelect()) {
            next.showAnimate()
        } else {
            next.goneAnimate()
        }
    }

    private val isForResult: Boolean
        get() = activity is CollageMoreGalleryActivity

    private fun closeWithResult(result: List<MediaItem>) {
        (activity as? CollageMoreGalleryActivity)?.closeWithResult(result)
    }


    /**
     * Falls back to Grid.MAX unless the host activity supplies its own limit.
     */
    private fun maxSelect() = (activity as? CollageMoreGalleryActivity)?.maxSelected() ?: Grid.MAX
    /**
     * Result mode accepts a single item; otherwise at least two are required.
     */
    fun minSelect(): Int = if (isForResult) 1 else 2
}
