/*
 * Drives the Reverse action end to end from the main screen. edit picks a generated colour video,
 * next and process run the command, and the screen that follows is checked for its project's
 * processing kind and the frames and length of its output file. ProbingRetriever is installed as a
 * shadow for every test.
 */
package com.lordevio.core.ffmpeg.service

import com.lordevio.*
import com.lordevio.ui.*
import com.lordevio.ui.cut.CutFragment
import com.lordevio.ui.router.Project
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stop.motion.app.R

/** The Reverse action's processing, from the main screen. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ProbingRetriever::class])
class CommandHandlerTest {
    @get:Rule
    val dir = TemporaryFolder()

    @Test
    fun reversedVideoStartsWithTheLastFrame() {
        val video = colorVideo(dir.newFile("a.mp4"), "red", "blue")
        val activity = edit(R.id.reverse, video)
        activity.next()
        val tools = activity.process()
        assertEquals(Project.Processing.Reverse, tools.project!!.processing)
        // Reversal swaps the ends: the output's first frame must match the source's last, and its
        // last the source's first.
        assertTrue(same(color(video, last = true), color(tools.output)))
        assertTrue(same(color(video), color(tools.output, last = true)))
        assertEquals(2.0, duration(tools.output), 0.15)
    }

    @Test
    fun cutVideoIsReversedWithoutTheRemovedPart() {
        val activity = edit(R.id.reverse, colorVideo(dir.newFile("a.mp4"), "red", "lime", "blue"))
        val cut = activity.waitForScreen<CutFragment>()
        // Cutting at 1000 ms splits the three-colour clip, and removing segment 0 drops the red
        // start. That leaves lime then blue, 2 s long, which reversed opens on blue and closes on
        // lime.
        cut.cutAt(1000)
        cut.removeSegment(0)
        activity.next()
        val tools = activity.process()
        assertEquals(Project.Processing.CutReverse, tools.project!!.processing)
        assertEquals(2.0, duration(tools.output), 0.15)
        assertTrue(same(listOf(0, 0, 255), color(tools.output)))
        assertTrue(same(listOf(0, 255, 0), color(tools.output, last = true)))
    }
}
