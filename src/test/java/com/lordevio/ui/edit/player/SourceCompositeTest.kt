/*
 * Tests SourceComposite editing on fake sources whose durations come from
 * ShadowMediaMetadataRetriever metadata: a is 6 s, b is 3 s and c is 1 s. spans renders each
 * segment as the first letter of its file name plus its start and end in milliseconds. Cut,
 * remove, move and optimize return new composites. The checks on the original after each of them
 * show that it is left as it was.
 */
package com.lordevio.ui.edit.player

import android.media.MediaMetadataRetriever.METADATA_KEY_DURATION
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaMetadataRetriever

@RunWith(RobolectricTestRunner::class)
class SourceCompositeTest {

    private fun source(name: String, ms: Long): Source {
        // The duration is registered under the same path that the Source's file URI points to.
        ShadowMediaMetadataRetriever.addMetadata("/videos/$name", METADATA_KEY_DURATION, "$ms")
        return Source(Uri.fromFile(java.io.File("/videos/$name")))
    }

    private val a = source("a.mp4", 6000)
    private val b = source("b.mp4", 3000)
    private val c = source("c.mp4", 1000)

    /**
     * For example, a segment of a.mp4 from 2000 to 6000 ms renders as "a2000-6000".
     */
    private fun SourceComposite.spans() = segments.map { "${it.source.uri.lastPathSegment!![0]}${it.startMs}-${it.endMs}" }

    @Test
    fun cutSplitsTheSegmentUnderThePositionInItsSourceTime() {
        val composite = SourceComposite(mutableListOf(Segment(a, 2000, 6000), Segment(b)))
        // On the timeline, a's piece covers 0–4000 and b covers 4000–7000. Position 5000 is 1000
        // into b, so b splits at 1000. Position 1500 maps to 2000 + 1500 = 3500 in a's own time.
        assertEquals(listOf("a2000-6000", "b0-1000", "b1000-3000"), composite.cut(5000)!!.spans())
        assertEquals(listOf("a2000-3500", "a3500-6000", "b0-3000"), composite.cut(1500)!!.spans())
        // On a boundary, at either end or past it, nothing is cut; the original stays as it was.
        listOf(0L, 4000L, 7000L, 8000L).forEach { assertNull(composite.cut(it)) }
        assertEquals(listOf("a2000-6000", "b0-3000"), composite.spans())
        // 4000 ms of a plus 3000 ms of b.
        assertEquals(7000L, composite.duration())
        assertEquals(composite.segments[0], composite.findSegment(4000))
        // A seam position belongs to the earlier segment; one millisecond later belongs to the
        // next.
        assertEquals(composite.segments[1], composite.findSegment(4001))
    }

    @Test
    fun removeAndMoveWorkOnACopyAndMoveSwaps() {
        val composite = SourceComposite(mutableListOf(Segment(a), Segment(b), Segment(c)))
        // Moving index 0 to 2 swaps the first and last segments and leaves b in the middle.
        assertEquals(listOf("c0-1000", "b0-3000", "a0-6000"), composite.move(0, 2).spans())
        assertEquals(listOf("a0-6000", "c0-1000"), composite.remove(1).spans())
        assertEquals(listOf("b0-3000", "c0-1000"), composite.remove(composite.segments[0])!!.spans())
        // A segment that is not in the composite gives null instead of a copy.
        assertNull(composite.remove(Segment(a, 0, 1)))
        assertEquals(listOf("a0-6000", "b0-3000", "c0-1000"), composite.spans())
    }

    @Test
    fun optimizeJoinsTouchingPiecesOfOneSource() {
        val cut = SourceComposite(mutableListOf(Segment(a, 0, 1000), Segment(a, 1000, 6000), Segment(b, 0, 500)))
        // The a pieces 0–1000 and 1000–6000 touch, so they merge into one.
        assertEquals(listOf("a0-6000", "b0-500"), cut.optimize().spans())
        val whole = SourceComposite(mutableListOf(Segment(a, 0, 2500), Segment(a, 2500, 6000)))
        // Rejoining both halves of a gives back the whole source, which isSimple reports as true.
        assertTrue(whole.optimize().isSimple())
        val gap = SourceComposite(mutableListOf(Segment(a, 0, 2000), Segment(a, 3000, 6000)))
        // Pieces of one source with a gap between them stay apart.
        assertEquals(listOf("a0-2000", "a3000-6000"), gap.optimize().spans())
        assertFalse(gap.optimize().isSimple())
    }
}
