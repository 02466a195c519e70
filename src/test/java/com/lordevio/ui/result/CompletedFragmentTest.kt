/*
 * Takes a 2 s video through Reverse and the tools screen, declining the watermark offer, to the
 * completed screen, then checks each of its actions in turn. The result file must be non-empty,
 * handed to the media scanner and be what the player plays. Save, the Instagram and More shares,
 * Copy and New are each judged by the toast, started intent, clipboard text or screen they
 * produce. Each started intent is taken with nextStartedActivity, which also removes it, so the
 * next peek waits for a new one.
 */
package com.lordevio.ui.result

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.view.View
import androidx.fragment.app.DialogFragment
import com.lordevio.*
import com.lordevio.core.utils.ResourcesUtils
import com.lordevio.ui.*
import com.lordevio.ui.edit.player.SurfacePlayerView
import com.lordevio.ui.main.MainFragment
import com.lordevio.ui.router.Action
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import stop.motion.app.R

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ProbingRetriever::class])
class CompletedFragmentTest {
    @get:Rule
    val dir = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun resultIsSavedPlayedSharedAndLeftForANewVideo() {
        // As on a device, the public folders lie in the external storage.
        ShadowEnvironment.setExternalStorageDirectory(dir.root.toPath())
        // With both directories in the temporary folder, whatever is written there is deleted by
        // the rule after the test.
        ShadowEnvironment.setExternalStoragePublicDirectory(dir.root.toPath())
        val activity = edit(R.id.reverse, makeVideo(dir.newFile("a.mp4"), 2))
        activity.next()
        activity.process()
        // Tools: Next offers to remove the watermark first; later goes on.
        activity.next()
        // The dialog's view exists only once the fragment has been created, so the button is
        // looked up after this wait.
        waitFor { activity.supportFragmentManager.findFragmentByTag("WatermarkBetterDialog")?.view != null }
        (activity.supportFragmentManager.findFragmentByTag("WatermarkBetterDialog") as DialogFragment)
            .requireView().findViewById<View>(R.id.later).performClick()
        val completed = activity.process() as CompletedFragment
        val output = completed.output
        assertTrue(output.length() > 0)
        // The result's absolute path must be among those passed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(output.absolutePath))
        val player = completed.requireView().findViewById<SurfacePlayerView>(R.id.player)
        assertEquals(Uri.fromFile(output), player.player.source!!.singleUri())

        val click = { id: Int -> completed.requireView().findViewById<View>(id).performClick() }
        click(R.id.buttonSave)
        waitFor { ShadowToast.getTextOfLatestToast()?.startsWith(app.getString(R.string.action_hint_saved_in)) == true }
        // Registering a package of that name with the shadow package manager makes the app count
        // as installed.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.instagram.android" })
        click(R.id.instagram)
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND to "com.instagram.android", share.action to share.`package`)
        val stream = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The stream carries authority "stop.motion.app" and the output's file name, unlike the
        // file URI the player was given.
        assertEquals("stop.motion.app" to output.name, stream.authority to stream.lastPathSegment)
        click(R.id.more)
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        // More wraps the send in a chooser instead of naming a package.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).nextStartedActivity.action)
        click(R.id.buttonCopy)
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copy puts the Reverse tags from ResourcesUtils in the clip's first item.
        assertEquals(ResourcesUtils.getPureRemindTags(app, Action.Reverse), clipboard.primaryClip!!.getItemAt(0).text)

        click(R.id.newButton)
        waitFor { activity.screen() is MainFragment }
    }
}
