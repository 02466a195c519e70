/*
 * Tests the filter, frame and sticker tools of ToolsFragment, using the helpers from ToolsTest.
 * Tapping a filter or frame only previews it through the player's PreviewFilter. Done turns the
 * preview into a Property with its own row on the seek timeline, and undo removes it. A sticker
 * becomes a property at once and is moved, scaled, rotated, mirrored and deleted by touch events
 * sent through the window's decor view. A locked filter opens the store sheet and is only added
 * once its pack's purchase is saved.
 */
package com.lordevio.ui.tools

import android.view.MotionEvent.*
import android.view.View
import android.widget.ImageView
import com.lordevio.core.filter.EPlayerView
import com.lordevio.core.filter.filters.GrayscaleFilter
import com.lordevio.core.filter.filters.Natural01Filter
import com.lordevio.core.items.Filter
import com.lordevio.core.items.FilterPack
import com.lordevio.core.items.Frame
import com.lordevio.ui.App
import com.lordevio.ui.edit.player.property.PreviewFilter
import com.lordevio.ui.edit.player.property.Property
import com.lordevio.ui.store.PackActivity
import com.lordevio.ui.subscription.SubscriptionActivity
import com.lordevio.ui.tools.editor.widget.StickerView
import kotlinx.android.synthetic.main.v2_fragment_tools.*
import kotlinx.android.synthetic.main.v2_layout_tools_items.view.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stop.motion.app.R

/**
 * ToolsTest supplies tmp, openTools, tool, pick and settle.
 */
class ItemsTest : ToolsTest() {
    /**
     * Lists the filters the player currently previews; the list is empty when nothing is
     * previewed.
     */
    private fun ToolsFragment.preview() =
        (player.findViewById<EPlayerView>(R.id.surface).glFilter as PreviewFilter).ranges.map { it.filter }

    private fun ToolsFragment.done() {
        itemsBottom.done.performClick()
        settle()
    }

    @Test
    fun filterAndFrameArePreviewedOnTapAndAddedOnDone() {
        val tools = openTools(tmp.root).tools
        tools.tool(R.id.filters)
        // Position 0 of the filter panel is Filter1, which previews as Natural01Filter; nothing
        // becomes a property until done.
        tools.itemsBottom.filtersPanel.pick(0)
        assertTrue(tools.preview().single() is Natural01Filter)
        assertTrue(tools.properties.isEmpty())
        tools.done()
        assertEquals(Filter.Filter1, tools.properties.single().key)
        // The seek timeline gets one row per property.
        assertEquals(1, tools.seek.childCount)

        tools.tool(R.id.frames)
        tools.itemsBottom.framesPanel.pick(0)
        // The frame's preview adds to the filter already applied, giving two.
        assertEquals(2, tools.preview().size)
        tools.done()
        assertEquals(listOf(Filter.Filter1, Frame.RED), tools.properties.map(Property<*>::key))
        assertEquals(2, tools.seek.childCount)
        tools.undo.performClick()
        settle()
        // Undo removes one of the two properties.
        assertEquals(1, tools.properties.size)
    }

    /** Touches go through the window, in screen pixels, as a finger's do. */
    @Test
    fun stickerIsAddedAtOnceAndMovesScalesMirrorsAndGoesOnDelete() {
        val activity = openTools(tmp.root)
        val tools = activity.tools
        tools.tool(R.id.stickers)
        tools.itemsBottom.stickersPanel.pick(0)
        // Back closes the panel; the sticker is already a property without pressing done.
        activity.onBackPressed()
        settle()
        val sticker = tools.properties.single()
        assertSame(sticker, (tools.editor.getChildAt(0) as StickerView).property)
        val screen = activity.window.decorView
        // The touch point is 60 px right of and below the sticker's top-left corner on screen.
        val (x, y) = IntArray(2).also { tools.editor.getChildAt(0).getLocationOnScreen(it) }.map { it + 60f }
        // This puts pointer index 1 in the action bits, marking events for the second finger.
        val second = 1 shl ACTION_POINTER_INDEX_SHIFT
        touch(screen, ACTION_DOWN, x - 10, y)
        // The fingers start at (x-10, y) and (x+10, y): 20 px apart along the horizontal.
        touch(screen, ACTION_POINTER_DOWN or second, x - 10, y, x + 10, y)
        // The second finger moves to (x-10, y+40). The vector between the fingers turns from (20,
        // 0) to (0, 40), which doubles the length for a scale of 2 and rotates it 90°.
        touch(screen, ACTION_MOVE, x - 10, y, x - 10, y + 40)
        touch(screen, ACTION_POINTER_UP or second, x - 10, y, x - 10, y + 40)
        touch(screen, ACTION_UP, x - 10, y)
        val view = tools.editor.getChildAt(0) as StickerView
        assertEquals(2f, view.property!!.scaleX, 0.01f)
        assertEquals(90f, view.property!!.rotation, 0.5f)

        // A single-finger drag 30 px to the right moves the sticker by 30 px.
        drag(screen, x, y, x + 30, y)
        settle()
        assertEquals(30f, view.property!!.translationX, 1f)
        // Undo reverts only the move: the translation returns to 0 and the scale stays 2.
        tools.undo.performClick()
        settle()
        assertEquals(0f, view.translationX, 0.5f)
        assertEquals(2f, view.scaleX, 0.01f)

        // A tap mirrors the sticker, which flips its image to scaleX -1.
        tap(screen, x, y)
        assertTrue(view.property!!.inverse)
        assertEquals(-1f, view.findViewById<ImageView>(R.id.image).scaleX)

        // The target is 20 px inside the delete button's top-left corner on screen.
        val delete = IntArray(2).also { tools.delete.getLocationOnScreen(it) }.map { it + 20f }
        touch(screen, ACTION_DOWN, x, y)
        // Dragging a sticker shows the delete button, and releasing over it removes both the
        // property and the view.
        touch(screen, ACTION_MOVE, delete[0], delete[1])
        assertEquals(View.VISIBLE, tools.delete.visibility)
        touch(screen, ACTION_UP, delete[0], delete[1])
        settle()
        assertTrue(tools.properties.isEmpty())
        assertEquals(0, tools.editor.childCount)
    }

    @Test
    fun lockedFilterOpensTheStoreSheetAndStaysLockedUntilBought() {
        val activity = openTools(tmp.root)
        val tools = activity.tools
        // The panel's positions follow Filter.items() without its first entry, so the index is
        // taken after drop(1).
        val grayscale = Filter.items().drop(1).indexOf(Filter.Grayscale)
        tools.tool(R.id.filters)
        tools.itemsBottom.filtersPanel.pick(grayscale)
        // A locked filter expands the store sheet, and its preview still shows.
        assertTrue(tools.storeBottom.isExpanded())
        assertTrue(tools.preview().single() is GrayscaleFilter)

        // The billing stand-in answers that nothing can be bought: the sheet closes and the preview goes.
        tools.storeBottom.findViewById<View>(R.id.unlock).performClick()
        settle()
        // After the failed unlock the sheet collapses, the preview and selection are cleared, and
        // done adds nothing.
        assertFalse(tools.storeBottom.isExpanded())
        assertTrue(tools.preview().isEmpty())
        assertNull(tools.itemsBottom.filtersPanel.selected)
        tools.done()
        assertTrue(tools.properties.isEmpty())

        tools.tool(R.id.filters)
        tools.itemsBottom.filtersPanel.pick(grayscale)
        // The pro link opens the subscription screen, tagged with the pack that holds the
        // grayscale filter.
        tools.storeBottom.findViewById<View>(R.id.pro).performClick()
        settle()
        val subscription = shadowOf(activity).nextStartedActivity
        assertEquals(SubscriptionActivity::class.java.name, subscription.component!!.className)
        assertEquals(FilterPack.BlackAndWhite.name, subscription.getBundleExtra("tracker_data")!!.getString("pack"))
        // The description link opens that pack's screen, with the pack's ordinal in the "pack"
        // extra.
        tools.storeBottom.findViewById<View>(R.id.description).performClick()
        settle()
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(PackActivity::class.java.name, store.component!!.className)
        assertEquals(FilterPack.BlackAndWhite.ordinal, store.getIntExtra("pack", -1))

        // Once the pack's purchase is saved, the same pick followed by done adds the filter as a
        // property.
        App.purchases().savePurchase(FilterPack.BlackAndWhite.inApp.sku)
        tools.itemsBottom.filtersPanel.pick(grayscale)
        tools.done()
        assertEquals(Filter.Grayscale, tools.properties.single().key)
    }
}
