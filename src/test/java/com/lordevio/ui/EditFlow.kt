package com.lordevio.ui

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.BaseSimpleSeekView
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.launchMain
import com.lordevio.mediaStore
import com.lordevio.runStartedServices
import com.lordevio.screen
import com.lordevio.ui.cut.CutFragment
import com.lordevio.ui.cut.widget.CutSeekView
import com.lordevio.ui.edit.widget.model.offset
import com.lordevio.ui.gallery.GalleryFragment
import com.lordevio.ui.gallery.adapter.MediaAdapter
import com.lordevio.ui.main.MainActivity
import com.lordevio.ui.main.MainBaseFragment
import com.lordevio.ui.processing.ProcessingFragment
import com.lordevio.waitFor
import com.lordevio.waitForScreen
import org.robolectric.Shadows.shadowOf
import stop.motion.app.R
import java.io.File

/** With the videos in the device's store, taps the main screen's action and picks them in the gallery. */
fun edit(action: Int, vararg videos: File, main: MainActivity = launchMain()): MainActivity {
    mediaStore(*videos)
    main.pick(action, *videos)
    return main
}

/** Taps the main screen's action and picks the videos in the gallery (several: in order, then Next). */
fun MainActivity.pick(action: Int, vararg videos: File) {
    findViewById<View>(action).performClick()
    val list = waitForScreen<GalleryFragment>().requireView().findViewById<RecyclerView>(R.id.gallery)
    waitFor { list.childCount > 0 }
    val adapter = list.adapter as MediaAdapter
    videos.forEach { video ->
        val position = (0 until adapter.itemCount).first { adapter.getItem(it).uri.path == video.path }
        waitFor { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }
    if (videos.size > 1) next()
    waitFor { screen() !is GalleryFragment }
}

/** Taps the toolbar's Next. */
fun MainActivity.next() {
    waitFor { shadowOf(this).optionsMenu.findItem(R.id.action_next)?.actionView != null }
    shadowOf(this).optionsMenu.findItem(R.id.action_next).actionView!!.performClick()
}

/** Waits for the processing screen, runs the command it started and waits for the next screen. */
fun MainActivity.process(): MainBaseFragment {
    waitForScreen<ProcessingFragment>()
    runStartedServices()
    waitFor { screen() !is ProcessingFragment }
    return screen() as MainBaseFragment
}

/** The path of the file the project's current source plays. */
val MainBaseFragment.output: File
    get() = File(project!!.currentSource()!!.singleUri()!!.path!!)

/** Drags the timeline as a finger would until ms lies under its cursor. */
fun BaseSimpleSeekView.scrub(ms: Long) {
    smoothScrollBy(frames().offset(ms) - offset(), 0)
    waitFor { scrollState == RecyclerView.SCROLL_STATE_IDLE }
}

/** A finger's tap at x, y of the view. */
fun View.tap(x: Float, y: Float) {
    val time = SystemClock.uptimeMillis()
    dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
    dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
}

/** Scrubs the cut screen's timeline until ms is under the cursor and taps Cut. */
fun CutFragment.cutAt(ms: Long) {
    val seek = requireView().findViewById<CutSeekView>(R.id.seek)
    waitFor { seek.frames() != null }
    seek.scrub(ms)
    val count = currentSource().segments.size
    requireView().findViewById<View>(R.id.cut).performClick()
    waitFor { currentSource().segments.size > count }
}

/** Taps the close icon on the last frame of the cut screen's index-th segment. */
fun CutFragment.removeSegment(index: Int) {
    val seek = requireView().findViewById<CutSeekView>(R.id.seek)
    val count = currentSource().segments.size
    val last = (0 until seek.childCount).map { seek.getChildAt(it) }.filter { it.getTag(R.id.frame_is_last) == true }[index]
    seek.tap(last.right - 2f, last.top + 2f)
    waitFor { currentSource().segments.size < count }
}
