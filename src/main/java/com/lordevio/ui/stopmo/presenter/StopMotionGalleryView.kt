/*
 * The gallery screen, which is told the remaining frames or a failed delete.
 */
package com.lordevio.ui.stopmo.presenter

import java.io.File

interface StopMotionGalleryView {
    fun setImageFiles(files: List<File>)
    fun error()
}
