package com.lordevio.core.storage

import android.os.Environment
import com.lordevio.ui.App
import stop.motion.app.R
import java.io.File

/**
 * The app's folders. [Stop] keeps the frames of the stop motion being shot (private, kept between
 * launches until the user deletes them); [Public] is the shared Movies folder the user finds videos in.
 */
sealed class Directory {

    abstract fun root(): File

    /** The folder, made if it is missing. */
    fun dir(): File = root().apply { if (!exists()) mkdirs() }

    fun storage(): FileStorage = FileStorage(dir())

    /** Removes the files left empty, e.g. by a photo that was never written. */
    fun cleanEmptyFiles() {
        dir().listFiles()?.filter { it.isFile && it.length() == 0L }?.forEach { it.delete() }
    }

    /** A new, not yet existing video file in this folder. */
    fun videoFile(): File = File(dir(), "VID_${System.currentTimeMillis()}.mp4")

    object Stop : Directory() {
        override fun root() = File(App.instance.filesDir, "stop")
    }

    object Public : Directory() {
        override fun root() = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
            App.instance.getString(R.string.app_name)
        )
    }
}
