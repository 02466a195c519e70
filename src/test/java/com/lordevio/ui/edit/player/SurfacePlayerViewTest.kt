/*
 * Opens the cut screen on a generated four-second video and waits for the player to report the
 * full duration. It then cuts at 1 s and removes the first piece, and checks that the player takes
 * the three-second edited source. Finally it checks that the play button starts playback and hides
 * itself, and that tapping the player view pauses and shows the button again.
 */
package com.lordevio.ui.edit.player

import android.view.View
import com.lordevio.*
import com.lordevio.ui.*
import com.lordevio.ui.cut.CutFragment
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
class SurfacePlayerViewTest {
    @get:Rule
    val dir = TemporaryFolder()

    @Test
    fun playerPlaysTheEditedVideoAndATapToggles() {
        val cut = edit(R.id.slow, makeVideo(dir.newFile("a.mp4"), 4)).waitForScreen<CutFragment>()
        val view = cut.requireView().findViewById<SurfacePlayerView>(R.id.player)
        val play = cut.requireView().findViewById<View>(R.id.play)
        // Polls until the player has loaded the untouched source, before any edit is made.
        waitFor { view.player.duration == 4000L }
        cut.cutAt(1000)
        cut.removeSegment(0)
        // The player takes the edited source: the kept 3 s from the source's second 1.
        assertEquals(3000.0, cut.currentSource().duration().toDouble(), 50.0)
        // The player reloads asynchronously, so the test waits for its duration to match the
        // edited source.
        waitFor { view.player.duration == cut.currentSource().duration() }
        play.performClick()
        assertTrue(view.player.playWhenReady)
        assertEquals(View.GONE, play.visibility)
        // A tap on the player view itself pauses and brings back the play button.
        view.performClick()
        assertFalse(view.player.playWhenReady)
        assertEquals(View.VISIBLE, play.visibility)
    }
}
