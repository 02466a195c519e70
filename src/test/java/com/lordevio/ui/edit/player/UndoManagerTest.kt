/*
 * Drives an UndoManager through saves, undos and redos on four blank composites, told apart only
 * by the position passed to save. It checks both the positions the history stream emits and where
 * current() lands.
 */
package com.lordevio.ui.edit.player

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UndoManagerTest {

    @Test
    fun savingAfterUndoDropsTheRedoStepsAndStepZeroStays() {
        val steps = (0..3).map { SourceComposite() }
        val manager = UndoManager(steps[0])
        val shown = mutableListOf<Long>()
        // The leading 0 expected below comes before any save, so subscribing hands over the
        // starting step.
        manager.history.subscribe { shown += it.positionMs }
        manager.save(steps[1], 1)
        manager.save(steps[2], 2)
        manager.undo()
        // Saving after the undo discards step 2, so the history becomes 0, 1, 3.
        manager.save(steps[3], 3)
        // Nothing is left to redo, so this emits nothing, as the expected list shows.
        manager.redo()
        assertEquals(listOf(0L, 1L, 2L, 1L, 3L), shown)
        manager.undo()
        manager.undo()
        // Only two undos can move (3 to 1, 1 to 0); this third one leaves step 0 in place.
        manager.undo()
        assertEquals(0L, manager.current().positionMs)
        assertFalse(manager.canUndo())
        manager.redo()
        manager.redo()
        assertEquals(3L, manager.current().positionMs)
        assertFalse(manager.canRedo())
    }
}
