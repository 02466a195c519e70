/*
 * Drives the cut screen on a generated four-second video, reached through edit with R.id.slow,
 * with ProbingRetriever shadowing media probing. The first test cuts at 2 s, removes the second
 * piece, moves on and checks that the Speed screen gets Cut processing and a two-second output.
 * The second test steps through undo and redo, recreates the activity, and checks that the
 * segments and history survive.
 */
package com.lordevio.ui.cut

import android.view.View
import com.lordevio.*
import com.lordevio.ui.*
import com.lordevio.ui.cut.widget.CutSeekView
import com.lordevio.ui.edit.player.SurfacePlayerView
import com.lordevio.ui.router.Project
import com.lordevio.ui.speed.SpeedFragment
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stop.motion.app.R

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ProbingRetriever::class])
class CutFragmentTest {
    @get:Rule
    val dir = TemporaryFolder()

    /** The segments' spans, to a tenth of a second (scrubbing moves by whole pixels). */
    private fun CutFragment.segments() = currentSource().segments.map { (it.startMs + 50) / 100 * 100 to (it.endMs + 50) / 100 * 100 }

    @Test
    fun cutAndRemoveKeepTheFirstTwoSeconds() {
        val activity = edit(R.id.slow, makeVideo(dir.newFile("a.mp4"), 4))
        val cut = activity.waitForScreen<CutFragment>()
        cut.cutAt(2000)
        // One cut at 2 s splits the four-second source into two pieces.
        assertEquals(listOf(0L to 2000L, 2000L to 4000L), cut.segments())
        // The cursor stays at the cut once the player has the new source.
        val player = cut.requireView().findViewById<SurfacePlayerView>(R.id.player).player
        waitFor { player.isReady }
        // The seek bar's position may differ by up to 100 ms from the cut.
        assertEquals(2000.0, cut.requireView().findViewById<CutSeekView>(R.id.seek).positionMs().toDouble(), 100.0)
        // Index 1 is the piece after the cut, so only the first two seconds stay.
        cut.removeSegment(1)
        assertEquals(listOf(0L to 2000L), cut.segments())
        activity.next()
        val speed = activity.process() as SpeedFragment
        assertEquals(Project.Processing.Cut, speed.project!!.processing)
        // The output's length is checked to within 0.15 s.
        assertEquals(2.0, duration(speed.output), 0.15)
    }

    @Test
    fun undoAndRedoKeepTheirHistoryAcrossRecreation() {
        val controller = mainController()
        edit(R.id.slow, makeVideo(dir.newFile("a.mp4"), 4), main = controller.get())
        var cut = controller.get().waitForScreen<CutFragment>()
        // Waits until the segment count is reached rather than checking right after the click.
        val press = { id: Int, segments: Int ->
            cut.requireView().findViewById<View>(id).performClick()
            waitFor { cut.segments().size == segments }
        }
        cut.cutAt(1000)
        cut.cutAt(3000)
        press(R.id.undo, 2)
        press(R.id.undo, 1)
        press(R.id.redo, 2)
        // Recreating through the controller keeps the same activity state; the fragment is fetched
        // again because the old instance is gone.
        cut = controller.recreate().get().waitForScreen()
        assertEquals(listOf(0L to 1000L, 1000L to 4000L), cut.segments())
        // A selected undo button shows there is still history to undo; after the last undo it is
        // no longer selected.
        assertTrue(cut.requireView().findViewById<View>(R.id.undo).isSelected)
        // The redo entry saved before recreation still restores the cut at 3 s.
        press(R.id.redo, 3)
        press(R.id.undo, 2)
        press(R.id.undo, 1)
        assertFalse(cut.requireView().findViewById<View>(R.id.undo).isSelected)
    }
}
