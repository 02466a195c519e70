/*
 * Shows the device's videos once storage access is granted and turns the chosen ones into a
 * SourceComposite that the router carries to the editor. initGallery builds one SelectManager and
 * shares it with the gallery view. In single mode its pick callback opens the tapped video at
 * once. For merge projects, taps build a numbered selection and the count callback shows the next
 * menu item from two picks on. The selection and the list's state go into the saved bundle and are
 * read back when the gallery is set up again.
 */
package com.lordevio.ui.gallery

import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import com.lordevio.core.extensions.toast
import com.lordevio.ui.base.annotations.Back
import com.lordevio.ui.base.annotations.HasMenu
import com.lordevio.ui.base.annotations.Layout
import com.lordevio.ui.base.extensions.requestStorage
import com.lordevio.ui.edit.player.Segment
import com.lordevio.ui.edit.player.Source
import com.lordevio.ui.edit.player.SourceComposite
import com.lordevio.ui.gallery.adapter.Mode
import com.lordevio.ui.gallery.adapter.SelectManager
import com.lordevio.ui.gallery.model.MediaItem
import com.lordevio.ui.gallery.model.MediaType
import com.lordevio.ui.main.MainBaseFragment
import com.lordevio.ui.router.Action
import kotlinx.android.synthetic.main.v2_fragment_gallery.*
import stop.motion.app.R

/**
 * Picks the video to edit: one tap for most effects, or several videos in order for a merge.
 */
@Layout(R.layout.v2_fragment_gallery)
@HasMenu(R.menu.menu_edit)
@Back
class GalleryFragment : MainBaseFragment() {

    /**
     * Stays null until initGallery runs, so the menu and saved-state code treat it as optional.
     */
    private var selectManager: SelectManager? = null
    private var next: MenuItem? = null

    private val isMerge: Boolean
        get() = project?.type == Action.Merge

    override val title: String?
        get() = getString(if (isMerge) R.string.gallery_merge_title else R.string.gallery_video_title)

    override fun onViewCreated(savedInstanceState: Bundle?) {
        super.onViewCreated(savedInstanceState)
        // The gallery is set up only inside requestStorage's callback.
        requestStorage({ initGallery(savedInstanceState) })
    }

    private fun initGallery(state: Bundle?) {
        // Arguments are max, onPick, onLimit and onChanged. With MAX_MERGE at 10, ten toggles
        // succeed and an eleventh only shows the limit toast.
        val manager = SelectManager(
            MAX_MERGE,
            { open(listOf(it)) },
            { toast(getString(R.string.collage_picker_limit_error, MAX_MERGE.toString())) },
            { updateNext(it) }
        )
        // Restored before loadGallery so the first bind already shows the numbers; setSelected
        // also reports the count to updateNext.
        state?.getParcelableArrayList<MediaItem>(KEY_SELECTED)?.let { manager.setSelected(it.toMutableList()) }
        selectManager = manager
        gallery.loadGallery(
            MediaType.Video,
            if (isMerge) Mode.Multiple else Mode.Single,
            manager,
            state?.getParcelable<Parcelable>(KEY_LIST)
        )
        // Covers the case with no saved selection, where nothing has reported a count yet.
        updateNext(manager.count())
    }

    private fun updateNext(count: Int) {
        // A merge with 1 pick hides the item and one with 2 shows it; other projects never show
        // it. This does nothing until the menu has been prepared.
        next?.isVisible = isMerge && count >= MIN_MERGE
    }

    private fun open(items: List<MediaItem>) {
        debounceAction {
            // Each item becomes one Segment of its uri, in selection order, which is the order of
            // the merge.
            router?.next(this, SourceComposite(items.map { Segment(Source(it.uri)) }.toMutableList()))
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        next = menu.findItem(R.id.action_next)
        // The item shows a custom action view, so its clicks are passed on by hand.
        next?.actionView?.setOnClickListener { onOptionsItemSelected(next!!) }
        // Before storage is granted there is no manager, and the count of 0 keeps the item hidden.
        updateNext(selectManager?.count() ?: 0)
        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_next) {
            // With fewer than two picks the click is still consumed but nothing opens. toList
            // hands on a copy, so later taps do not change it.
            selectManager?.selected?.takeIf { it.size >= MIN_MERGE }?.let { open(it.toList()) }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)
        // Copied into an ArrayList because putParcelableArrayList takes only that type.
        selectManager?.let { outState.putParcelableArrayList(KEY_SELECTED, ArrayList(it.selected)) }
        gallery?.state?.let { outState.putParcelable(KEY_LIST, it) }
    }

    companion object {
        private const val KEY_SELECTED = "gallery_selected"
        private const val KEY_LIST = "gallery_list"
        private const val MIN_MERGE = 2
        private const val MAX_MERGE = 10
    }
}
