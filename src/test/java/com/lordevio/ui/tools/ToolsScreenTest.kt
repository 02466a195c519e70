/*
 * Drives the tools screen's timeline, edit history, back handling and placement of new items. Each
 * test opens the screen on a generated video with openTools. It acts with performClick or
 * synthetic touches on the seek timeline and its PropertyView bars, then settles or idles the main
 * looper so posts, animations and debounces run before checking. Timeline offsets and player
 * positions are compared through the frames' positionMs and offset mappings, which convert between
 * pixels and milliseconds.
 */
package com.lordevio.ui.tools

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.DialogFragment
import com.lordevio.core.items.Filter
import com.lordevio.mainController
import com.lordevio.core.items.Sticker
import com.lordevio.ui.cut.CutFragment
import com.lordevio.ui.dialog.warning.WarningDialog
import com.lordevio.ui.edit.player.property.FilterProperty
import com.lordevio.ui.edit.widget.model.offset
import com.lordevio.ui.edit.widget.model.positionMs
import com.lordevio.ui.edit.widget.property.PropertyView
import kotlinx.android.synthetic.main.v2_fragment_tools.*
import kotlinx.android.synthetic.main.v2_layout_tools_items.view.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stop.motion.app.R
import java.time.Duration

class ToolsScreenTest : ToolsTest() {
    @Test
    fun playbackMovesTheTimelineAndScrubbingPausesAndSeeks() {
        val tools = openTools(tmp.root).tools
        val frames = tools.seek.frames()
        // positionMs clamps: the largest offset maps to the video's end, 4000 ms for the default 4
        // s video.
        assertEquals(4000L, frames.positionMs(Int.MAX_VALUE))
        tools.play.performClick()
        // After 1.5 s of playback the player should be past 500 ms, with the play button hidden.
        settle(1500)
        val position = tools.player.player.currentPosition
        assertTrue(tools.player.player.playWhenReady && position > 500)
        assertEquals(View.GONE, tools.play.visibility)
        // The timeline's offset follows the player position to within 3 px.
        assertEquals(frames.offset(position).toFloat(), tools.seek.offset().toFloat(), 3f)

        val y = tools.seek.height / 2f
        // A 20 px drag to the left pauses playback and scrolls the timeline further on. The player
        // is then sought to that offset's time, to within 50 ms.
        drag(tools.seek, 250f, y, 230f, y)
        settle()
        assertFalse(tools.player.player.playWhenReady)
        assertTrue(tools.seek.offset() > frames.offset(position))
        assertEquals(frames.positionMs(tools.seek.offset()).toFloat(), tools.player.player.currentPosition.toFloat(), 50f)
    }

    @Test
    fun barEditsGoToTheHistoryWhichSurvivesRecreation() {
        // The controller is kept so the same activity can be recreated near the end of the test.
        val controller = mainController()
        var activity = openTools(tmp.root, activity = controller.get())
        var tools = activity.tools
        tools.tool(R.id.filters)
        tools.itemsBottom.filtersPanel.pick(0)
        // done closes the filters sheet, leaving one filter bar as the timeline's first child.
        tools.itemsBottom.done.performClick()
        settle()
        val bar = tools.seek.getChildAt(0) as PropertyView
        // The bar of a 4 s video is 96 px wide and starts under the cursor, half a screen in.
        val left = bar.resources.displayMetrics.widthPixels / 2f
        fun range() = tools.properties.single().let { it.start to it.end }

        // Pulling the right edge from left + 96 to left + 48 halves the bar, so 0..1 becomes
        // 0..0.5, and the edit selects undo.
        drag(bar, left + 96, 18f, left + 48, 18f)
        assertEquals(0f to 0.5f, range())
        assertTrue(tools.undo.isSelected)

        // Holding for 600 ms before moving makes a long press, which moves the whole bar. 24 px of
        // 96 is 0.25, so 0..0.5 becomes 0.25..0.75.
        touch(bar, MotionEvent.ACTION_DOWN, left + 20, 18f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        touch(bar, MotionEvent.ACTION_MOVE, left + 44, 18f)
        touch(bar, MotionEvent.ACTION_UP, left + 44, 18f)
        assertEquals(0.25f to 0.75f, range())

        // Two taps 100 ms apart make a double tap, after which the bar spans the full 0..1 again.
        tap(bar, left + 40, 18f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        tap(bar, left + 40, 18f)
        settle()
        assertEquals(0f to 1f, range())

        // The long press selected the bar, which shows its close button at the top right corner.
        tap(bar, left + 96, 2f)
        settle()
        assertTrue(tools.properties.isEmpty())
        // Undo brings the removed bar back, and redo removes it again.
        tools.undo.performClick()
        settle()
        assertEquals(0f to 1f, range())
        tools.redo.performClick()
        settle()
        assertTrue(tools.properties.isEmpty())

        // After recreation the timeline is still empty, but undo brings back the Filter1 bar, so
        // the history outlives the activity.
        activity = controller.recreate().get().also { settle() }
        tools = activity.tools
        assertTrue(tools.properties.isEmpty())
        tools.undo.performClick()
        settle()
        assertEquals(Filter.Filter1, (tools.properties.single() as FilterProperty).key)
    }

    @Test
    fun backClosesTheSheetThenAsksOnlyWhenEditsWouldBeLost() {
        val activity = openTools(tmp.root)
        val tools = activity.tools
        tools.tool(R.id.stickers)
        tools.itemsBottom.stickersPanel.pick(0)
        // The first back collapses the items sheet. The second back, with a sticker added, shows
        // the warning, and yes returns to the cut screen.
        activity.onBackPressed()
        settle()
        assertFalse(tools.itemsBottom.isExpanded())
        activity.onBackPressed()
        settle()
        val warning = activity.supportFragmentManager.findFragmentByTag(WarningDialog::class.java.simpleName) as DialogFragment
        warning.dialog!!.findViewById<View>(R.id.yes).performClick()
        settle()
        assertTrue(activity.screen is CutFragment)

        // Next from the cut screen opens a tools screen with no edits, so back returns at once
        // with no warning.
        next(activity)
        activity.onBackPressed()
        settle()
        assertTrue(activity.screen is CutFragment)
    }

    /** A new item starts at the playhead and lasts 8 s, moved back so that it ends with the video. */
    @Test
    fun newItemsLastEightSecondsFromThePlayhead() {
        // On a 10 s video, 8 s spans 0.8 of the timeline.
        val tools = openTools(tmp.root, seconds = 10).tools
        tools.tool(R.id.stickers)
        // With the playhead at 0.1 the item spans 0.1..0.9. At 0.5, adding 0.8 would pass 1, so
        // the item is moved back to 0.2..1.
        for ((seek, range) in listOf(0.1f to (0.1f to 0.9f), 0.5f to (0.2f to 1f))) {
            tools.player.player.seek = seek
            settle()
            tools.itemsBottom.stickersPanel.pick(0)
            val added = tools.properties.last()
            assertEquals(Sticker.HEART, added.key)
            assertEquals(range.first, added.start, 0.01f)
            assertEquals(range.second, added.end, 0.01f)
        }
    }
}
