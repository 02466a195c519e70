/*
 * Records a voice over the playing video on the tools screen's record sheet, plays it back, cuts
 * it by scrolling the timeline and adds it as a track. It then checks that closing the sheet adds
 * nothing and that a new recording starts its timeline afresh. RecordButton moves from
 * RECORD_READY to RECORDING, then between PLAY_READY and PLAYING on clicks. While the sheet is
 * open the video is silenced and its mute button hidden.
 */
package com.lordevio.ui.tools.record

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.HorizontalScrollView
import com.lordevio.ui.edit.player.property.TrackProperty
import com.lordevio.ui.tools.record.timeline.RecordTimeline
import com.lordevio.ui.tools.*
import kotlinx.android.synthetic.main.v2_fragment_tools.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stop.motion.app.R

class RecordTest : ToolsTest() {
    @Test
    fun voiceIsRecordedOverThePlayingVideoPlayedBackCutAndAdded() {
        // The record tool needs the microphone and storage permissions granted on the shadow
        // application.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val tools = openTools(tmp.root).tools
        tools.tool(R.id.record)
        val sheet = tools.recordBottom
        assertTrue(sheet.isExpanded())
        assertEquals(0f, tools.player.player.volume)
        assertEquals(View.GONE, tools.mute.visibility)
        val button = sheet.findViewById<RecordButton>(R.id.play)
        val timeline = sheet.findViewById<RecordTimeline>(R.id.timeline)
        val scroll = sheet.findViewById<HorizontalScrollView>(R.id.timelineScroll)

        // The first click starts recording and sets the video playing.
        button.performClick()
        // Robolectric draws no frames; the timeline grows as it is drawn, so draw it as a screen would.
        val frame = Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        repeat(10) {
            settle(100)
            timeline.draw(frame)
        }
        settle()
        assertEquals(RecordState.RECORDING, button.state)
        assertTrue(tools.player.player.playWhenReady)
        // Done stays disabled while recording is under way.
        assertFalse(sheet.findViewById<View>(R.id.done).isEnabled)
        button.performClick()
        settle()
        assertEquals(RecordState.PLAY_READY, button.state)
        assertFalse(tools.player.player.playWhenReady)
        // The timeline's duration is in milliseconds, so more than 500 means over half a second
        // was recorded.
        val recorded = timeline.duration
        assertTrue(recorded > 500)

        button.performClick()
        assertEquals(RecordState.PLAYING, button.state)
        button.performClick()
        assertEquals(RecordState.PLAY_READY, button.state)

        // Scrolling back along the recording and cutting there keeps the part before.
        val end = scroll.scrollX
        assertTrue(end > 0)
        // Dragging right by half of end scrolls back to about halfway. cut keeps the part before,
        // so the new duration is recorded × scrollX / end, within 2%.
        drag(scroll, 100f, scroll.height / 2f, 100f + end / 2f, scroll.height / 2f)
        settle()
        sheet.findViewById<View>(R.id.cut).performClick()
        val cut = timeline.duration
        assertEquals(recorded * scroll.scrollX / end.toFloat(), cut.toFloat(), recorded * 0.02f)
        sheet.findViewById<View>(R.id.done).performClick()
        settle()
        assertFalse(sheet.isExpanded())
        val track = tools.properties.single() as TrackProperty
        assertTrue(track.isRecord)
        // On the 4 s video, the track spans cut / 4000 of the timeline.
        assertEquals(cut / 4000f, track.end - track.start, 0.01f)
        assertEquals(1f, tools.player.player.volume)
        assertEquals(View.VISIBLE, tools.mute.visibility)

        // Closing the sheet instead of Done adds nothing.
        tools.tool(R.id.record)
        // Records, stops, then closes the sheet instead of pressing done.
        button.performClick()
        settle()
        button.performClick()
        sheet.findViewById<View>(R.id.close).performClick()
        settle()
        assertEquals(1, tools.properties.size)
        assertEquals(RecordState.RECORD_READY, button.state)

        // A new recording after the close starts its bars afresh, not after the old one's length.
        tools.tool(R.id.record)
        button.performClick()
        settle(300)
        button.performClick()
        settle()
        // oldDur must lie within 1..duration, so the new recording's bars count from its own
        // start.
        assertTrue(timeline.oldDur in 1..timeline.duration)
    }
}
