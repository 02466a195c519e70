/*
 * Checks collage geometry in unit-square terms. Each grid that GridProvider gives for one to nine
 * items must have that many cells. Every cell must lie inside the square, the cells' areas must
 * sum to 1, and no two may overlap by more than E. Counts above nine must return nine's grids. The
 * second test checks that CollageUtils.mapDistance leaves equal spacing between cells and at the
 * outer edges.
 */
package com.lordevio.ui.collage

import android.graphics.RectF
import com.lordevio.ui.collage.provider.GridProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GridGeometryTest {

    @Test
    fun everyGridOfACountTilesTheSquareWithThatManyCells() {
        val provider = GridProvider(RuntimeEnvironment.getApplication())
        (1..9).forEach { count ->
            val grids = provider.getGrid(count)
            assertTrue(grids.isNotEmpty())
            grids.forEach { grid ->
                assertEquals(count, grid.cells.size)
                grid.cells.forEach { assertTrue("$it", it.left >= -E && it.top >= -E && it.right <= 1 + E && it.bottom <= 1 + E) }
                // Areas summing to 1 with no overlaps means the cells tile the whole square.
                assertEquals(1f, grid.cells.sumOf { (it.width() * it.height()).toDouble() }.toFloat(), 0.001f)
                grid.cells.forEachIndexed { i, a ->
                    grid.cells.drop(i + 1).forEach { b -> assertTrue("$a $b", !RectF(a).apply { inset(E, E) }.intersect(b)) }
                }
            }
        }
        // Twelve items fall back to the nine-item grids.
        assertEquals(provider.getGrid(9), provider.getGrid(12))
    }

    @Test
    fun spacingIsTheSameBetweenCellsAndAtTheEdges() {
        val area = RectF(0f, 0f, 100f, 100f)
        // With a 100-pixel area and a spacing of 10, each outer edge moves in 10 px and each
        // shared edge moves 5 px. The left cell becomes 10–45 and the right 55–90, so the gap
        // between them is also 10.
        val left = RectF(0f, 0f, 50f, 100f).also { CollageUtils.mapDistance(it, area, 10f) }
        val right = RectF(50f, 0f, 100f, 100f).also { CollageUtils.mapDistance(it, area, 10f) }
        assertEquals(RectF(10f, 10f, 45f, 90f), left)
        assertEquals(RectF(55f, 10f, 90f, 90f), right)
    }

    private companion object {
        /**
         * Tolerance for float rounding in the grid coordinates.
         */
        const val E = 0.001f
    }
}
