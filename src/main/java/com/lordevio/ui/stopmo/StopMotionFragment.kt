/*
 * Runs a stop-motion capture screen: each photo the camera takes is written into the frame
 * storage, then shown as the gallery thumbnail and the previous-image view, and counted on screen.
 * Lifecycle callbacks keep the count, the last thumbnail and the Next menu item in step with
 * storage. The auto-record widget's callbacks hide the interval picker while recording, and that
 * visibility decides whether a new photo recounts storage or bumps a local counter. Next only
 * advances once at least two frames exist.
 */
package com.lordevio.ui.stopmo

import android.graphics.Bitmap
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lordevio.core.extensions.exifOrientation
import com.lordevio.core.extensions.gone
import com.lordevio.core.extensions.hide
import com.lordevio.core.extensions.intoCallback
import com.lordevio.core.extensions.isVisible
import com.lordevio.core.extensions.show
import com.lordevio.core.storage.Directory
import com.lordevio.core.storage.FileStorage
import com.lordevio.core.utils.Flavor
import com.lordevio.core.utils.PhotoPreviewTransformation
import com.lordevio.ui.App
import com.lordevio.ui.base.BaseActivity
import com.lordevio.ui.base.annotations.Back
import com.lordevio.ui.base.annotations.HasMenu
import com.lordevio.ui.base.annotations.Layout
import com.lordevio.ui.base.extensions.requestCamera
import com.lordevio.ui.main.MainActivity
import com.lordevio.ui.main.MainBaseFragment
import com.lordevio.ui.stopmo.widget.record.OnRecordListener

import editor.video.motion.fast.slow.R

import kotlinx.android.synthetic.main.v2_fragment_stop_motion.*

@Layout(layout = R.layout.v2_fragment_stop_motion)
@Back
@HasMenu(menu = R.menu.menu_edit)
class StopMotionFragment : MainBaseFragment(), OnRecordListener {

    // Created once per fragment; cleanEmptyFiles runs on the Stop directory before its storage is
    // taken.
    internal val storage: FileStorage = Directory.Stop.apply { cleanEmptyFiles() }.storage()

    // Storage size captured at record start, incremented per photo while the interval picker is
    // hidden.
    internal var currentSize = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        App.pushes().initStart()
        if (Flavor.isStop()) {
            showPrivacy()
            showReview()
        }
    }

    override fun onViewCreated(savedInstanceState: Bundle?) {
        super.onViewCreated(savedInstanceState)
        App.appComponent.inject(this)
        initIntervals()
        switchCamera.setOnClickListener(camera.toggleCamera(flash, switchCamera))
        flash.setOnCheckedChangeListener(camera.toggleFlash())
        gallery.setOnClickListener { router?.debounce { router?.openStopMoGallery(project!!) } }
        if (Flavor.isStop()) {
            (activity as MainActivity).hideToolbarBack()
        }
    }

    // With no last file, the views are cleared at once; otherwise Glide loads the file
    // asynchronously, rotated by its EXIF orientation, and the bitmap is applied when the callback
    // fires.
    private fun restoreLast() {
        storage.getLastFile()?.let { file ->
            Glide.with(this)
                    .asBitmap().load(file)
                    .apply(
                            RequestOptions()
                                    .transform(PhotoPreviewTransformation(file.exifOrientation()))
                    ).intoCallback {
                        setLastImage(it)
                    }
        } ?: setLastImage(null)
    }

    private fun showPrivacy() {
        (activity as? BaseActivity)?.showPrivacy()
    }

    override fun onRecord() {
    }

    // Snapshots the size so photos taken during recording can be counted without recounting
    // storage.
    override fun onRecordStart() {
        menuNext?.isVisible = false
        currentSize = storage.size()
        intervals.hide()
    }

    override fun onRecordCancel() {
        checkFrames()
        intervals.show()
    }

    private fun takePhoto() {
        // The photo goes to a temp file from the storage's factory; the subscription is handed to
        // subscribe(this), and errors are only printed.
        camera.takePhoto(storage.fileFactory.createTempFile()) {
            it.subscribe({
                setLastImage(it)
                cameraScene?.startTransition(it)
                // A visible picker means no recording is running, so storage is recounted; while
                // recording, a currentSize of 5 at start shows 6, 7, 8 for three shots.
                if (intervals.isVisible) {
                    checkFrames()
                    counter?.text = storage.size().toString()
                } else {
                    counter?.text = (++currentSize).toString()
                }
            }) { it.printStackTrace() }.apply { subscribe(this) }
        }
    }

    override fun onRecordFinish() = takePhoto()

    private fun initIntervals() {
        // A value of 1f hides the auto recorder; any other value shows it with that interval.
        // After layout the picker is set to 2f, so it starts visible with interval 2.
        intervals.valueListener = { value ->
            if (value == 1f) recordAuto.gone() else {
                recordAuto.show()
                recordAuto.setInterval(value)
            }
        }
        intervals.layoutCallback = { intervals.setValueSmooth(2f) }
    }

    // A null bitmap clears both views; under tests the gallery is left visible.
    internal fun setLastImage(bitmap: Bitmap?) {
        if (bitmap == null) {
            galleryDarker?.gone()
            gallery?.setImageResource(0)
            if (!Flavor.isRunningTest) gallery?.gone()
            previousImage?.setImageResource(0)
        } else {
            galleryDarker?.show()
            gallery?.show()
            gallery?.setImageBitmap(bitmap)
            previousImage?.setImageBitmap(bitmap)
        }
    }

    internal fun checkFrames() {
        storage.calculateElements()
        counter.text = storage.size().toString()
        // Next shows only with two or more frames, so one frame keeps it hidden.
        menuNext?.isVisible = storage.size() >= 2
    }


    override fun onStart() {
        super.onStart()
        if (Flavor.isStop())
            // The listener set here is cleared in onStop, so record callbacks arrive only while
            // started.
            requestCamera({ camera.initFotoapparat(); camera.adjustViews(flash, switchCamera) })
        else requestCamera({
            camera.onStart()
            camera.adjustViews(flash, switchCamera)
        })

        recordAuto.recordListener = this
    }

    override fun onResume() {
        super.onResume()
        checkFrames()
        restoreLast()
    }

    override fun onStop() {
        camera.onStop()
        recordAuto.recordListener = null
        super.onStop()
    }

    private var menuNext: MenuItem? = null

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        checkFrames()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // A custom action view does not trigger onOptionsItemSelected by itself, so its click is
        // forwarded; checkFrames then sets Next's visibility from storage.
        menuNext = menu.findItem(R.id.action_next)
        menuNext?.actionView?.setOnClickListener { onOptionsItemSelected(menuNext!!) }
        super.onPrepareOptionsMenu(menu)
        checkFrames()
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_next -> {
                // Consumes the click even with fewer than two frames, without navigating.
                if (storage.size() >= 2) router?.debounce { router?.next(this@StopMotionFragment) }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
