/*
 * Deletes frames from the stop motion folder's storage, then shows the files left in the view, or
 * calls error when storage reports the delete failed.
 */
package com.lordevio.ui.stopmo.presenter

import com.lordevio.core.storage.Directory
import com.lordevio.core.storage.FileStorage
import java.io.File

/** Deletes stop motion frames and shows the frames left. */
class StopMotionGalleryPresenter(private val view: StopMotionGalleryView) {

    val storage: FileStorage = Directory.Stop.storage()

    fun onDelete(file: File) {
        if (storage.delete(file)) view.setImageFiles(storage.getFiles()) else view.error()
    }

    fun onDeleteAll() {
        if (storage.deleteAll()) view.setImageFiles(storage.getFiles()) else view.error()
    }
}
