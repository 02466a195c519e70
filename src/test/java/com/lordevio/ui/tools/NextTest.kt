/*
 * Checks what the tools screen's Next hands on to the processing: whether the watermark dialog is
 * offered, which flags and edits reach the project's tools processing data, and what streams and
 * length the rendered file has. Each test opens the tools screen on a generated 4 s video with
 * openTools and edits through clicks and synthetic touches. It then presses Next, answers the
 * WatermarkBetterDialog, and reads the result through data(). process then runs the services Next
 * started and probes the output with ffprobe. A settle call follows each action so posted work and
 * debounces finish before the asserts.
 */
package com.lordevio.ui.tools

import android.view.View
import android.widget.SeekBar
import androidx.fragment.app.DialogFragment
import com.lordevio.core.filter.EPlayerView
import com.lordevio.duration
import com.lordevio.ffmpeg
import com.lordevio.runStartedServices
import com.lordevio.trackerEvents
import com.lordevio.ui.App
import com.lordevio.ui.base.billing.InApps
import com.lordevio.ui.dialog.watermark.WatermarkBetterDialog
import com.lordevio.ui.dialog.watermark.WatermarkCloseDialog
import com.lordevio.ui.edit.player.property.ColorAdjustProperty
import com.lordevio.ui.edit.widget.property.PropertyView
import com.lordevio.ui.main.MainActivity
import com.lordevio.ui.main.MainBaseFragment
import com.lordevio.ui.processing.ExecuteFragment
import com.lordevio.ui.result.CompletedFragment
import com.lordevio.ui.subscription.SubscriptionActivity
import com.lordevio.ui.tools.adjust.ContrastView
import kotlinx.android.synthetic.main.v2_fragment_tools.*
import kotlinx.android.synthetic.main.v2_layout_tools_items.view.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stop.motion.app.R
import java.io.File

class NextTest : ToolsTest() {
    /**
     * Dialogs are found by a tag equal to their class's simple name, so the result is null when no
     * such dialog is showing.
     */
    private fun MainActivity.dialog(type: Class<*>) = supportFragmentManager.findFragmentByTag(type.simpleName) as DialogFragment?

    private fun MainActivity.data() = (screen as MainBaseFragment).project!!.toolsProcessing!!

    /** Runs the processing the Next started; returns the output's streams and length. */
    private fun process(activity: MainActivity): Pair<List<String>, Double> {
        // Precondition: Next has already moved on to ExecuteFragment, and the processing data
        // carries a positive surface width.
        assertTrue(activity.screen is ExecuteFragment && activity.data().surfaceWidth > 0)
        // Running the services that Next queued does the rendering; settle then lets the screen
        // switch to CompletedFragment, whose project holds the output path.
        runStartedServices()
        settle()
        val output = File((activity.screen as CompletedFragment).project!!.toolsResult!!.path!!)
        // With csv=p=0, ffprobe prints one codec type per line, such as "video" then "audio".
        // Blank lines are dropped so that a trailing newline does not count as a stream.
        val streams = ffmpeg("-show_entries", "stream=codec_type", "-of", "csv=p=0", output.path, tool = "ffprobe")
        return streams.lines().filter { it.isNotBlank() } to duration(output)
    }

    @Test
    fun watermarkIsOfferedOnlyForEditsAndMutedVideoLosesItsSound() {
        // First pass, with no edit at all: Next goes straight on with no dialog, and watermark,
        // mute and GL filters all stay off.
        var activity = openTools(tmp.root)
        next(activity)
        assertNull(activity.dialog(WatermarkBetterDialog::class.java))
        assertFalse(activity.data().run { watermark || mute || hasGlFilters() })
        // Forgets the services the first Next started, so that runStartedServices in process later
        // meets only those of the second pass.
        shadowOf(activity.application).clearStartedServices()

        activity = openTools(tmp.root)
        // Muting counts as an edit, so this Next offers the watermark dialog.
        activity.tools.mute.performClick()
        next(activity)
        activity.dialog(WatermarkBetterDialog::class.java)!!.dialog!!.findViewById<View>(R.id.removeForever).performClick()
        settle()
        // The billing stand-in sells nothing: the tools screen stays.
        assertTrue(activity.screen is ToolsFragment)
        // The dialog is offered again on a second Next; closing it goes on with the watermark kept
        // and the mute set.
        next(activity)
        activity.dialog(WatermarkBetterDialog::class.java)!!.dialog!!.findViewById<View>(R.id.close).performClick()
        settle()
        assertTrue(activity.data().run { watermark && mute })
        val (streams, length) = process(activity)
        // Muted, the output keeps only a video stream, and its length stays at the source's 4 s
        // within 0.2 s.
        assertEquals(listOf("video"), streams)
        assertEquals(4.0, length, 0.2)
    }

    @Test
    fun watermarkOnThePreviewOffersItsDialogAndGoesOnceBought() {
        val activity = openTools(tmp.root)
        // Before any purchase the watermark overlay shows on the preview.
        val watermark = activity.tools.requireView().findViewById<View>(R.id.watermark)
        assertEquals(View.VISIBLE, watermark.visibility)
        fun tapWatermark(button: Int) {
            watermark.performClick()
            settle()
            activity.dialog(WatermarkCloseDialog::class.java)!!.dialog!!.findViewById<View>(button).performClick()
            settle()
        }
        // The pro button logs a tracker event and starts SubscriptionActivity. removeWatermark,
        // with nothing bought, leaves the overlay visible.
        tapWatermark(R.id.pro)
        assertTrue(trackerEvents().contains("open {name=watermark close button}"))
        assertEquals(SubscriptionActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        tapWatermark(R.id.removeWatermark)
        assertEquals(View.VISIBLE, watermark.visibility)

        // Bought (billing answers here, unlike the stand-in): an edit no longer asks for the watermark.
        App.purchases().supported = true
        // With the watermark sku saved as bought, a mute edit followed by Next shows no dialog,
        // and the data's watermark flag stays false.
        App.purchases().savePurchase(InApps.WATERMARK.sku)
        activity.tools.mute.performClick()
        next(activity)
        assertNull(activity.dialog(WatermarkBetterDialog::class.java))
        assertFalse(activity.data().watermark)
    }

    /** Brightness and contrast slide over 0..1 to -1..1 and 0..2; the preview takes them at once, not as an edit. */
    @Test
    fun colourStickerAndTrackGoIntoTheOutput() {
        val song = song(tmp.root)
        val activity = openTools(tmp.root)
        val tools = activity.tools
        tools.tool(R.id.colorAdjustment)
        // Each slider is dragged from its middle to a fraction of its width: brightness to the
        // right end (x = 1) and contrast to the left end (x = 0). Saturation is left at 1.
        for ((slider, x) in listOf(R.id.brightness to 1f, R.id.contrast to 0f)) {
            val view = tools.colorAdjustmentBottom.findViewById<ContrastView>(slider)
            drag(view, view.width / 2f, view.height / 2f, view.width * x, view.height / 2f)
        }
        val preview = tools.player.findViewById<EPlayerView>(R.id.surface).colorFilter()
        assertEquals(Triple(1f, 0f, 1f), Triple(preview.brightness, preview.contrast, preview.saturation))
        // Undo stays unselected because the colour change added no history entry.
        assertFalse(tools.undo.isSelected)

        tools.tool(R.id.stickers)
        // Picking adapter position 1 adds exactly one sticker property; single() fails if none or
        // several were added.
        tools.itemsBottom.stickersPanel.pick(1)
        val sticker = tools.properties.single()
        pickSong(activity, song)
        tools.mute.performClick()
        next(activity)
        // later dismisses the dialog and lets the processing go on with the watermark.
        activity.dialog(WatermarkBetterDialog::class.java)!!.dialog!!.findViewById<View>(R.id.later).performClick()
        settle()

        // By the time Next has gone through, the sticker's bitmap is stored under the property's
        // id.
        assertNotNull(App.bitmapStorage().get(sticker.id))
        val data = activity.data()
        // The colour adjustment is the first of the filters handed on.
        val colour = data.allFilters().first() as ColorAdjustProperty
        assertEquals(Triple(1f, 0f, 1f), Triple(colour.brightness, colour.contrast, colour.saturation))
        assertEquals(1 to 1, data.stickers.size to data.tracks.size)
        val (streams, length) = process(activity)
        // Mute silences the source video, but the picked song still gives the output an audio
        // stream.
        assertEquals(listOf("video", "audio"), streams)
        assertEquals(4.0, length, 0.2)
    }

    /** A bar edit and a track edit made after the timeline got fresh copies (an item added since) reach the processing. */
    @Test
    fun editsAfterAFreshListReachTheProcessing() {
        val activity = openTools(tmp.root)
        val tools = activity.tools
        tools.tool(R.id.stickers)
        tools.itemsBottom.stickersPanel.pick(0)
        pickSong(activity, song(tmp.root))
        tools.itemsBottom.stickersPanel.pick(1)
        // The rows: the first sticker, the track and the second sticker, each starting half a screen in.
        val (sticker, track) = (0..1).map { tools.seek.getChildAt(it) as PropertyView }
        val left = sticker.resources.displayMetrics.widthPixels / 2f
        // Pulls the first sticker's right end from left + 96 to left + 48. That halves its 96 px
        // bar, so its end goes from 1 to 0.5.
        drag(sticker, left + 96, 18f, left + 48, 18f)
        // The x is half a screen, minus the medium margin, minus half the settings button: the
        // centre of the track's settings button, which opens the audio sheet.
        tap(track, left - track.resources.getDimension(R.dimen.medium) - track.draw.settingsSize / 2f, 18f)
        settle()
        // Progress 40 on the volume bar ends up as volume 0.4 once the sheet is closed.
        tools.audioBottom.findViewById<SeekBar>(R.id.trackVolume).progress = 40
        tools.audioBottom.findViewById<View>(R.id.trackClose).performClick()
        settle()
        next(activity)
        activity.dialog(WatermarkBetterDialog::class.java)!!.dialog!!.findViewById<View>(R.id.later).performClick()
        settle()
        val data = activity.data()
        // The first sticker is cut to 0.5, while the second, added last, keeps its end of 1.
        assertEquals(listOf(0.5f, 1f), data.stickers.map { it.end })
        assertEquals(0.4f, data.tracks.single().volume, 0.001f)
    }
}
