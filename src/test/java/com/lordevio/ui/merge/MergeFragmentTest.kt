/*
 * Drives the merge screen on two generated solid-colour videos, red a of 2 s and blue b of 3 s.
 * The helpers read the screen's state as "name start-end" spans of the current source and find
 * segment views among the seek view's children by their close view. One test drags a past b and
 * checks the joined output's length and colours. The other cuts, undoes and redoes, then deletes
 * segments until the screen falls back to the gallery.
 */
package com.lordevio.ui.merge

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.lordevio.*
import com.lordevio.ui.*
import com.lordevio.ui.gallery.GalleryFragment
import com.lordevio.ui.main.MainActivity
import com.lordevio.ui.router.Project
import com.lordevio.ui.speed.SpeedFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stop.motion.app.R
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ProbingRetriever::class])
class MergeFragmentTest {
    @get:Rule
    val dir = TemporaryFolder()

    private fun MergeFragment.view(id: Int) = requireView().findViewById<View>(id)
    private val MergeFragment.seek get() = requireView().findViewById<MergeSeekView>(R.id.seek)
    /**
     * E.g. "b.mp4 1000-3000" for the part of b from 1 s to 3 s.
     */
    private fun MergeFragment.spans() = currentSource().segments.map { "${it.source.uri.lastPathSegment} ${it.startMs}-${it.endMs}" }
    /**
     * Children with no R.id.close view are left out.
     */
    private fun MergeFragment.segmentViews() = (0 until seek.childCount).map { seek.getChildAt(it) }.filter { it.findViewById<View>(R.id.close) != null }

    /** Opens the merge screen on a (red, 2 s) and b (blue, 3 s), picked in that order. */
    private fun openMerge(): MergeFragment {
        val a = colorVideo(dir.newFile("a.mp4"), "red", "red")
        val b = colorVideo(dir.newFile("b.mp4"), "blue", "blue", "blue")
        val merge = edit(R.id.merge, a, b).waitForScreen<MergeFragment>()
        // Returned only once the seek view has frames, which showSegments looks for among its
        // children.
        waitFor { merge.seek.frames() != null }
        assertEquals(listOf("a.mp4 0-2000", "b.mp4 0-3000"), merge.spans())
        return merge
    }

    /** A tap on a frame shows the segments. */
    private fun MergeFragment.showSegments() {
        (0 until seek.childCount).map { seek.getChildAt(it) }.first { it.getTag(R.id.frame_model) != null }.performClick()
        waitFor { seek.isSegment() && segmentViews().isNotEmpty() }
        assertEquals(View.VISIBLE, view(R.id.hintDelete).visibility)
        // In segment mode the cut button is INVISIBLE, still taking its space, and the delete hint
        // shows.
        assertEquals(View.INVISIBLE, view(R.id.cut).visibility)
    }

    @Test
    fun swappedSegmentsAreJoinedInTheirNewOrder() {
        val merge = openMerge()
        merge.showSegments()
        // A long press on the first segment picks it up; dragging it past the second drops it there.
        val first = merge.segmentViews()[0]
        // Centre of the first segment in the seek view's coordinates, since segment views are its
        // direct children.
        val x = first.left + first.width / 2f
        val y = first.top + first.height / 2f
        val down = SystemClock.uptimeMillis()
        merge.seek.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        // The main looper is advanced 100 ms past the long-press timeout, so the long press fires
        // while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100L))
        // Enough travel to put the first segment's right edge 4 px beyond the second's.
        val dx = (merge.segmentViews()[1].right - first.right + 4).toFloat()
        // Ten moves of a tenth each, with 20 ms of looper time between them, make a drag rather
        // than one jump.
        for (i in 1..10) {
            merge.seek.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        merge.seek.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y, 0))
        // After the drop b comes first, and neither span has changed.
        waitFor { merge.spans() == listOf("b.mp4 0-3000", "a.mp4 0-2000") }
        val activity = merge.requireActivity() as MainActivity
        activity.next()
        val speed = activity.process() as SpeedFragment
        assertEquals(Project.Processing.Merge, speed.project!!.processing)
        // 3 s of b plus 2 s of a, within 0.15 s.
        assertEquals(5.0, duration(speed.output), 0.15)
        // A blue first frame and a red last one show the output follows the new order.
        assertTrue(same(listOf(0, 0, 255), color(speed.output)))
        assertTrue(same(listOf(255, 0, 0), color(speed.output, last = true)))
    }

    @Test
    fun cutUndoRedoAndRemovingTheLastSegmentGoesBack() {
        val merge = openMerge()
        // a fills the first 2000 ms, so 3000 ms lies 1 s into b and the cut splits b at 1000.
        merge.seek.scrub(3000)
        merge.view(R.id.cut).performClick()
        waitFor { merge.spans().size == 3 }
        assertEquals(listOf("a.mp4 0-2000", "b.mp4 0-1000", "b.mp4 1000-3000"), merge.spans())
        merge.view(R.id.undo).performClick()
        waitFor { merge.spans().size == 2 }
        merge.view(R.id.redo).performClick()
        waitFor { merge.spans().size == 3 }
        merge.showSegments()
        val activity = merge.requireActivity()
        // Each pass taps 2 px in from the top-right corner of whatever segment is now first,
        // removing one: 3 to 2 to 1 to none.
        for (left in 2 downTo 0) {
            val segment = merge.segmentViews()[0]
            merge.seek.tap(segment.right - 2f, segment.top + 2f)
            // At 0 there is no span count to wait for; the screen itself goes back to the gallery
            // instead.
            if (left > 0) waitFor { merge.spans().size == left }
        }
        waitFor { activity.screen() is GalleryFragment }
    }
}
