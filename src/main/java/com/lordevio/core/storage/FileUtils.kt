package com.lordevio.core.storage

import android.os.Environment

object FileUtils {

    /** The path as the user sees it: relative to the shared storage, e.g. "Movies/App/VID_1.mp4". */
    fun displayPath(path: String): String {
        val root = Environment.getExternalStorageDirectory().path.trimEnd('/') + "/"
        return if (path.startsWith(root)) path.removePrefix(root) else path
    }
}
