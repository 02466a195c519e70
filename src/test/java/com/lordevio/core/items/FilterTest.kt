package com.lordevio.core.items

import com.lordevio.ui.App
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FilterTest {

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
    }
}
