/*
 * Checks the music tool. A song picked from the audio library becomes a TrackProperty with a
 * waveform, and its track sheet can play, cut, seek and set the volume. The song is the generated
 * 2 s tone, quiet for its first second and loud for the next, laid over the default 4 s video.
 * Edits are made by clicks and synthetic drags on CutAudioRangeView; closing the sheet writes them
 * into the track and the undo history.
 */
package com.lordevio.ui.tools.audio

import android.net.Uri
import android.view.View
import android.widget.SeekBar
import com.lordevio.ui.edit.player.property.TrackProperty
import com.lordevio.ui.edit.widget.property.PropertyView
import com.lordevio.ui.tools.audio.lines.AudioPreviewManager
import com.lordevio.ui.tools.widget.audio.CutAudioRangeView
import com.lordevio.ui.tools.*
import kotlinx.android.synthetic.main.v2_fragment_tools.*
import org.junit.Assert.*
import org.junit.Test
import stop.motion.app.R

class MusicTest : ToolsTest() {
    @Test
    fun pickedSongIsAddedForItsLengthWithItsWaveform() {
        val song = song(tmp.root)
        val activity = openTools(tmp.root)
        pickSong(activity, song)
        val track = activity.tools.properties.single() as TrackProperty
        assertEquals("song", track.name)
        // A 2 s song on a 4 s video runs from 0 to 0.5, and both maxRange and scaleVideo are 0.5.
        assertEquals(listOf(0f, 0.5f, 0.5f, 0.5f), listOf(track.start, track.end, track.maxRange, track.scaleVideo))

        // Each waveform line is (x, top, x, bottom); its height follows the loudness.
        val lines = AudioPreviewManager[Uri.fromFile(song)]!!.property
        // Four floats make one line, so bottom minus top gives its height.
        val heights = lines.toList().chunked(4).map { it[3] - it[1] }
        assertTrue(heights.size > 10)
        // The quiet first second gives short lines at the start, and the loud second gives tall
        // lines at the end.
        assertTrue(heights.first() < 0.2f && heights.last() > 0.8f)
    }

    @Test
    fun trackSheetPlaysCutsSeeksAndSetsVolumeIntoTheHistory() {
        val song = song(tmp.root)
        val activity = openTools(tmp.root)
        val tools = activity.tools
        pickSong(activity, song)
        val bar = tools.seek.getChildAt(0) as PropertyView
        // The settings button sits left of the track's bar, which starts half a screen in.
        val x = bar.resources.displayMetrics.widthPixels / 2f - bar.resources.getDimension(R.dimen.medium) - bar.draw.settingsSize / 2f
        // Tapping the settings button expands the audio sheet for this track.
        tap(bar, x, 18f)
        settle()
        assertTrue(tools.audioBottom.isExpanded())
        val sheet = tools.audioBottom
        val player = sheet.trackPlayer!!
        // trackPlay toggles the sheet's own player: the first tap starts it and the second pauses
        // it.
        sheet.findViewById<View>(R.id.trackPlay).performClick()
        settle()
        assertTrue(player.playWhenReady)
        sheet.findViewById<View>(R.id.trackPlay).performClick()
        assertFalse(player.playWhenReady)

        val cut = sheet.findViewById<CutAudioRangeView>(R.id.trackCut)
        // finger is 12 dp in pixels. The handles' range starts one finger past the left padding
        // and ends one finger before the right padding, and fractions are measured over the width
        // between.
        val finger = 12 * cut.resources.displayMetrics.density
        val left = cut.paddingLeft + finger
        val width = cut.width - cut.paddingRight - finger - left
        val y = cut.height / 2f
        // The start handle is grabbed half a finger left of the range and dragged to 0.2; the end
        // handle is grabbed from the right and dragged to 0.6.
        drag(cut, left - finger / 2, y, left + width * 0.2f, y)
        drag(cut, left + width + finger / 2, y, left + width * 0.6f, y)
        assertEquals(0.2f, cut.start, 0.01f)
        assertEquals(0.6f, cut.end, 0.01f)
        // A tap inside the cut, at 0.4 of the range, seeks the track player to 0.4.
        tap(cut, left + width * 0.4f, y)
        settle()
        assertEquals(0.4f, player.seek, 0.02f)
        sheet.findViewById<SeekBar>(R.id.trackVolume).progress = 40

        sheet.findViewById<View>(R.id.trackClose).performClick()
        settle()
        val track = tools.properties.single() as TrackProperty
        // The cut 0.2..0.6 of a song half the video's length spans 0.2 of the video.
        assertEquals(0.2f, track.trackStart, 0.01f)
        assertEquals(0.2f, track.end - track.start, 0.01f)
        assertEquals(0.4f, track.volume, 0.001f)
        // Undo returns the track to its state when picked: trackStart 0, end 0.5, volume 1.
        tools.undo.performClick()
        settle()
        val before = tools.properties.single() as TrackProperty
        assertEquals(listOf(0f, 0.5f, 1f), listOf(before.trackStart, before.end, before.volume))
    }
}
