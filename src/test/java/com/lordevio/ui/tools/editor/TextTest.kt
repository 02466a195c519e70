/*
 * Checks the text tool. The DialogEditText child fragment sets the text's colour, font, alignment
 * and fill, and done adds a TextProperty and a TextView overlay in the editor. A drag moves the
 * overlay without opening the dialog, a tap reopens the dialog on the same text, and blank text
 * removes the property and its overlay. Runs at the xxhdpi density.
 */
package com.lordevio.ui.tools.editor

import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.ui.edit.player.property.TextProperty
import com.lordevio.ui.tools.editor.widget.TextView
import com.lordevio.ui.tools.editor.widget.text.Style
import com.lordevio.ui.tools.*
import kotlinx.android.synthetic.main.v2_fragment_tools.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.annotation.Config
import stop.motion.app.R

class TextTest : ToolsTest() {
    /**
     * single() requires exactly one DialogEditText child to be showing.
     */
    private fun ToolsFragment.dialog() = childFragmentManager.fragments.filterIsInstance<DialogEditText>().single().requireView()

    private fun View.item(list: Int, position: Int) =
        findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Types into input and presses done; settle lets the property and the overlay appear.
     */
    private fun ToolsFragment.finish(text: String) {
        dialog().findViewById<EditText>(R.id.input).setText(text)
        dialog().findViewById<View>(R.id.done).performClick()
        settle()
    }

    /** A quick drag by [dy]: each move comes in the item's own space, as the framework gives it to a translated view. */
    private fun drag(view: View, dy: Float) {
        val from = view.translationY
        touch(view, MotionEvent.ACTION_DOWN, 5f, 5f)
        // Each move takes off the translation already applied, because a moving view reports
        // touches in its own space. The finger's total travel is still dy.
        for (i in 1..20) touch(view, MotionEvent.ACTION_MOVE, 5f, 5f + dy * i / 20 - (view.translationY - from))
        touch(view, MotionEvent.ACTION_UP, 5f, 5f + dy - (view.translationY - from))
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    fun textIsAddedStyledEditedOnTapAndRemovedWhenBlank() {
        val tools = openTools(tmp.root).tools
        tools.tool(R.id.text)
        val dialog = tools.dialog()
        // Picks colour 2 and font 3, taps alignment twice to reach text start, and turns fill on.
        dialog.item(R.id.colors, 2).performClick()
        dialog.item(R.id.fonts, 3).findViewById<View>(R.id.title).performClick()
        dialog.findViewById<View>(R.id.alignment).performClick()
        dialog.findViewById<View>(R.id.alignment).performClick()
        dialog.findViewById<View>(R.id.fill).performClick()
        tools.finish("Hello")

        val text = tools.properties.single() as TextProperty
        assertEquals("Hello", text.value)
        // The style holds the picked colour COLORS[2], fill true, audrey_normal and text-start
        // alignment.
        assertEquals(Style(Style.COLORS[2], true, R.font.audrey_normal, View.TEXT_ALIGNMENT_TEXT_START), text.style)
        assertEquals(0f to 1f, text.start to text.end)
        val overlay = tools.editor.getChildAt(0) as TextView
        assertEquals("Hello", overlay.text.toString())
        // Text-start alignment shows as START gravity, centred vertically.
        assertEquals(Gravity.START or Gravity.CENTER, overlay.gravity)
        // With fill on, the overlay's text colour is COLORS[1] rather than the picked COLORS[2].
        assertEquals(Style.COLORS[1], overlay.currentTextColor)

        // Dragging up by a third of the editor leaves the overlay more than a quarter up, and no
        // dialog opens.
        drag(overlay, -tools.editor.height / 3f)
        settle()
        assertTrue(overlay.translationY < -tools.editor.height / 4f)
        assertTrue(tools.childFragmentManager.fragments.none { it is DialogEditText })
        tap(overlay, 5f, 5f)
        settle()
        assertEquals("Hello", tools.dialog().findViewById<EditText>(R.id.input).text.toString())
        tools.finish("Hello again")
        val edited = tools.properties.single() as TextProperty
        // Editing keeps the property's id and replaces only its value.
        assertEquals(text.id to "Hello again", edited.id to edited.value)
        assertEquals("Hello again", (tools.editor.getChildAt(0) as TextView).text.toString())

        tap(tools.editor.getChildAt(0), 5f, 5f)
        settle()
        // A single space counts as blank, so the property and its overlay both go.
        tools.finish(" ")
        assertTrue(tools.properties.isEmpty())
        assertEquals(0, tools.editor.childCount)
    }
}
