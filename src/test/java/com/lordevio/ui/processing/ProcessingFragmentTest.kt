package com.lordevio.ui.processing

import android.view.View
import com.lordevio.*
import com.lordevio.core.ffmpeg.entity.ErrorType
import com.lordevio.core.ffmpeg.service.CommandBroadcastReceiver
import com.lordevio.core.ffmpeg.service.CommandHandler
import com.lordevio.core.utils.DurationUtils
import com.lordevio.ui.*
import com.lordevio.ui.cut.CutFragment
import com.lordevio.ui.main.MainActivity
import com.lordevio.ui.main.MainFragment
import com.lordevio.ui.processing.widget.ProgressView
import com.lordevio.ui.tools.ToolsFragment
import org.junit.After
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stop.motion.app.R
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ProbingRetriever::class])
class ProcessingFragmentTest {
    @get:Rule
    val dir = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity

    @After
    fun useDebianFfmpeg() {
        System.clearProperty(CommandHandler.KEY_PATH)
    }

    /** From the main screen, Reverse on a 2 s video up to its processing screen. */
    private fun reverse(main: MainActivity = launchMain()): ProcessingFragment {
        activity = edit(R.id.reverse, makeVideo(dir.newFile("a.mp4"), 2), main = main)
        activity.next()
        return activity.waitForScreen()
    }

    private fun startedId() = shadowOf(app).nextStartedService.getLongExtra("extra.ID", -1)

    @Test
    fun missingBinaryIsReportedAndLeadsBackToMain() {
        System.setProperty(CommandHandler.KEY_PATH, File(dir.root, "none").path)
        reverse()
        assertTrue(activity.process() is MainFragment)
        assertEquals(app.getString(R.string.error_executable), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun codecErrorOffersARetryUnderANewCommand() {
        val retry = reverse().requireView().findViewById<View>(R.id.retry)
        val id = startedId()
        // As the service reports a codec failure of that command.
        CommandBroadcastReceiver.broadcastError(app, id, ErrorType.CODEC_SHUT_DOWN.messageRes)
        waitFor { retry.visibility == View.VISIBLE }
        retry.performClick()
        assertNotEquals(id, shadowOf(app).peekNextStartedService().getLongExtra("extra.ID", -1))
        assertTrue(activity.process() is ToolsFragment)
    }

    @Test
    fun recreatedScreenWaitsForTheCommandItStarted() {
        val controller = mainController()
        reverse(controller.get())
        val command = shadowOf(app).nextStartedService
        val activity = controller.recreate().get()
        activity.waitForScreen<ProcessingFragment>()
        assertNull(shadowOf(app).peekNextStartedService())
        // The first screen's command still runs, and its result reaches the new screen.
        runService(command)
        waitFor { activity.screen() is ToolsFragment }
    }

    /** Back asks first; Yes stops the running command and goes back, and the next Next runs at once. */
    @Test
    fun progressIsShownAndYesOnBackStopsTheCommand() {
        // A stand-in ffmpeg that describes a 10 s video, notes its process, reports 1 s done and then works on.
        val pid = File(dir.root, "pid")
        val fake = File(dir.root, "ffmpeg").apply {
            writeText("#!/bin/sh\ncase \"\$*\" in *-progress*) echo \$\$ > $pid; echo out_time_us=1000000; exec sleep 60;; esac\necho '  Duration: 00:00:10.00, start: 0'\n")
            setExecutable(true)
        }
        System.setProperty(CommandHandler.KEY_PATH, fake.path)
        val processing = reverse()
        runService(shadowOf(app).nextStartedService)
        val progress = processing.requireView().findViewById<ProgressView>(R.id.progressBar)
        waitFor { progress.progress > 0f }
        assertEquals(0.1f, progress.progress, 0.01f)
        activity.onBackPressed()
        waitFor { processing.warningDialog?.dialog?.isShowing == true }
        assertTrue(activity.screen() is ProcessingFragment)
        processing.warningDialog!!.requireDialog().findViewById<View>(R.id.yes).performClick()
        waitFor { activity.screen() is CutFragment }
        runStartedServices()
        assertFalse(ProcessHandle.of(pid.readText().trim().toLong()).isPresent)

        System.clearProperty(CommandHandler.KEY_PATH)
        activity.next()
        assertTrue(activity.process() is ToolsFragment)
    }

    /** A job of two parts (CutReverse) fills the first half of the bar in its first part: parts count from 1. */
    @Test
    fun partsShareTheBarInTurn() {
        assertEquals(listOf(25, 50, 100), listOf(DurationUtils.getCombiningProgress(50, 1, 2),
            DurationUtils.getCombiningProgress(0, 2, 2), DurationUtils.getCombiningProgress(100, 2, 2)))
    }
}
