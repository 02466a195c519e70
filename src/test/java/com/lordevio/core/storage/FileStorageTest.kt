package com.lordevio.core.storage

import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class FileStorageTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun framesComeInTheOrderTheyWereMadeAndEmptyOnesAreLeftOut() {
        val storage = FileStorage(folder.newFolder("stop"))
        // Made within the same millisecond, they still get names of their own, in order.
        val frames = (0 until 12).map { storage.fileFactory.createTempFile() }
        frames.dropLast(1).forEach { it.writeText("frame") }
        assertEquals(frames.dropLast(1), storage.getFiles())
        assertEquals(frames[10], storage.getLastFile())
        // The count is what the folder held when last read.
        assertEquals(0, storage.size())
        storage.calculateElements()
        assertEquals(11, storage.size())
    }
}
