package com.lordevio.core.items

import android.os.Bundle
import com.lordevio.core.filter.composer.Timable
import com.lordevio.core.filter.filters.OriginalFilter
import com.lordevio.ui.App
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FilterTest {

    @Test
    fun everyFilterBuildsANewFilterOfItsOwnKind() {
        val built = Filter.values().map { it.builder() }
        assertEquals(Filter.values().size, built.map { it.javaClass }.toSet().size)
        assertTrue(built.all { it is Timable })
        assertTrue(Filter.Original.builder() is OriginalFilter)
        assertNotSame(Filter.Glitch.builder(), Filter.Glitch.builder())
    }

    /** A filter of a pack is locked until its pack is bought; a filter of no pack is free. */
    @Test
    fun packsAndTheirFiltersNameEachOtherAndLockTogether() {
        FilterPack.values().forEach { pack -> pack.items.forEach { assertEquals(pack, it.pack) } }
        Filter.values().forEach { filter -> filter.pack?.let { assertTrue(it.items.contains(filter)) } }

        val purchases = App.purchases()
        Filter.values().forEach { filter ->
            val locked = purchases.findUnlockedPack(filter)
            assertEquals(filter.name, filter.pack?.name, locked?.id)
            assertEquals(filter.pack == null, purchases.isAvailable(filter, locked))
        }
        purchases.savePurchase(FilterPack.Glitch.inApp.sku)
        assertEquals(null, purchases.findUnlockedPack(Filter.Glitch))
        assertFalse(purchases.isAvailable(Filter.Grayscale, purchases.findUnlockedPack(Filter.Grayscale)))
    }

    @Test
    fun filterTravelsInABundle() {
        val bundle = Bundle()
        Filter.Drunk.set(bundle)
        assertEquals(Filter.Drunk, Filter.getFilter(bundle))
        assertEquals(null, Filter.getFilter(Bundle()))
    }
}
