/*
 * Follows a Slow-Fast project whose video is never cut. Next on the cut screen must go straight to
 * the speed screen with no service started, and Back must then walk the screens in reverse order:
 * cut, gallery, main.
 */
package com.lordevio.ui.router

import com.lordevio.*
import com.lordevio.ui.cut.CutFragment
import com.lordevio.ui.edit
import com.lordevio.ui.gallery.GalleryFragment
import com.lordevio.ui.main.MainFragment
import com.lordevio.ui.next
import com.lordevio.ui.speed.SpeedFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stop.motion.app.R

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ProbingRetriever::class])
class RouterControllerTest {
    @get:Rule
    val dir = TemporaryFolder()

    @Test
    fun uncutVideoGoesStraightToSpeedAndBackReturnsScreenByScreen() {
        val activity = edit(R.id.slowFast, makeVideo(dir.newFile("a.mp4"), 2))
        activity.waitForScreen<CutFragment>()
        activity.next()
        val speed = activity.waitForScreen<SpeedFragment>()
        // The project must equal one built from only its sources and type, so every other field
        // still holds its default.
        assertEquals(Project(sources = speed.project!!.sources, type = Action.SlowFast), speed.project)
        // No service start was recorded, so nothing was processed on the way to the speed screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedService)
        listOf(CutFragment::class, GalleryFragment::class, MainFragment::class).forEach { screen ->
            activity.onBackPressed()
            // Each Back is checked against the next screen in the list; isInstance also accepts a
            // subclass.
            waitFor { screen.isInstance(activity.screen()) }
        }
    }
}
