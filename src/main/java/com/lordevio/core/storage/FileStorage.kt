package com.lordevio.core.storage

import java.io.File

/**
 * The files of one folder in the order they were made (names are numbered). The count is read
 * from the folder on [calculateElements] and kept until the next call.
 */
class FileStorage(val dir: File) {

    private var count = 0

    val fileFactory = FileFactory()

    init {
        calculateElements()
    }

    fun getFiles(): List<File> =
        dir.listFiles()?.filter { it.isFile && it.length() > 0L }?.sortedBy { it.name } ?: emptyList()

    fun calculateElements() {
        count = getFiles().size
    }

    fun size(): Int = count

    fun getLastFile(): File? = getFiles().lastOrNull()

    fun delete(file: File): Boolean = file.delete().also { calculateElements() }

    fun deleteAll(): Boolean = getFiles().all { it.delete() }.also { calculateElements() }

    inner class FileFactory {
        /**
         * A new empty file named after the time, so the names sort in the order the files are made;
         * a file left empty is dropped by [Directory.cleanEmptyFiles].
         */
        fun createTempFile(): File {
            if (!dir.exists()) dir.mkdirs()
            var time = System.currentTimeMillis()
            var file = File(dir, name(time))
            while (!file.createNewFile()) file = File(dir, name(++time))
            return file
        }

        private fun name(time: Long) = "frame_%015d.jpg".format(time)
    }
}
