/*
 * Shows the stored stop-motion frames as a playable frame player above a scrollable strip of
 * previews, and lets the user delete one frame or all of them. Frames are read from the
 * presenter's storage when the view is created. After that, the presenter pushes new lists back
 * through setImageFiles. The presenter must be created before the storage is read or any listener
 * fires. Moving on to the next screen is allowed only once storage holds at least two frames.
 */
package com.lordevio.ui.stopmo

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.lordevio.core.extensions.toast
import com.lordevio.ui.base.annotations.Back
import com.lordevio.ui.base.annotations.HasMenu
import com.lordevio.ui.base.annotations.Layout
import com.lordevio.ui.main.MainBaseFragment
import com.lordevio.ui.stopmo.adapter.StopMotionFullsAdapter
import com.lordevio.ui.stopmo.adapter.StopMotionPreviewsAdapter
import com.lordevio.ui.stopmo.presenter.StopMotionGalleryPresenter
import com.lordevio.ui.stopmo.presenter.StopMotionGalleryView

import kotlinx.android.synthetic.main.v2_fragment_stopmotion_gallery.*

import stop.motion.app.R

import java.io.File

@Layout(layout = R.layout.v2_fragment_stopmotion_gallery)
@HasMenu(menu = R.menu.menu_edit)
@Back
class StopMotionGalleryFragment : MainBaseFragment(),
    StopMotionGalleryView {

    private lateinit var adapterFulls: StopMotionFullsAdapter
    private lateinit var adapterPreviews: StopMotionPreviewsAdapter

    private lateinit var presenter: StopMotionGalleryPresenter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter = StopMotionGalleryPresenter(this)

        val images = presenter.storage.getFiles()

        // Without this guard, empty storage would make images[0] throw.
        if (images.isNotEmpty()) {
            framePlayer.changeFrame(images[0])
        }

        adapterFulls = StopMotionFullsAdapter(context!!, images)
        adapterPreviews = StopMotionPreviewsAdapter(context!!)
        adapterPreviews.models = images

        // launch() decides the mode: when it returns true, the previews scroll toward the last
        // frame during playback; otherwise any scrolling is stopped.
        framePlayer.setOnClickListener {
            if (framePlayer.launch())
                previews.smoothScrollToPosition(images.size - 1)
            else
                previews.stopScroll()
        }

        // The touch still reaches the list's own handling so it can scroll, and the player is
        // paused. Returning true marks the event as consumed.
        previews.setOnTouchListener { v, event ->
            v.onTouchEvent(event)
            framePlayer.pause()
            true
        }

        // Only the file is used; the first argument is ignored and the delete itself is left to
        // the presenter.
        adapterPreviews.deleteListener = { _, file ->

            debounceAction { presenter.onDelete(file) }

        }

        deleteAll.setOnClickListener {

            debounceAction {
                activity?.let {
                    AlertDialog.Builder(it)
                        .setMessage(R.string.delete_stop_mo)
                        .setPositiveButton(R.string.stop_mo_yes) { _, _ -> presenter.onDeleteAll() }
                        .setNegativeButton(R.string.stop_mo_no, null)
                        .show().run {
                            // The buttons are looked up after show(), because an AlertDialog
                            // creates them only once it is shown.
                            getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.GRAY)
                            getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK)
                        }
                }
            }
        }

        previews.run {
            adapter = adapterPreviews

            // Picking a preview jumps the player to that frame.
            pickerCallback = { file -> framePlayer.changeFrame(file) }
        }
    }

    override fun setImageFiles(files: List<File>) {
        // An empty list leaves nothing to show, so the screen navigates back instead of showing
        // empty adapters.
        if (files.isEmpty()) {
            router?.back(this)
        } else {
            adapterPreviews.models = files
            adapterFulls.images = files
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        menu.findItem(R.id.action_next).run {
            // A custom action view does not trigger item selection on its own, so its click is
            // forwarded by hand.
            actionView.setOnClickListener {
                onOptionsItemSelected(this)
            }
        }
        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_next -> {
                // As on the camera screen, a video needs at least two frames.
                if (presenter.storage.size() >= 2) router?.next(this)
                // The click is consumed even when navigation is refused; for example, with one
                // stored frame the check 1 >= 2 fails and the screen stays.
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun error() {
        toast(R.string.error_unknown)
    }
}
