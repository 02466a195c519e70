/*
 * Turns content URIs into file system paths through PathUtils, for general content and for tracks.
 */
package com.lordevio.core.utils

import android.content.Context
import android.net.Uri
import android.widget.Toast
import stop.motion.app.R
import java.io.File

object PathHelper {


    fun getPath(context: Context, uri: Uri): String? = PathUtils.getPathFromLocalUri(context, uri)


    /**
     * If PathUtils resolves no path, the result is null with no toast; a resolved path that does
     * not exist is logged, a toast is shown, and null is returned.
     */
    fun getTrackPath(context: Context, uri: Uri): File? = PathUtils.getPathFromUri(context, uri)?.let {
        val file = File(it)
        val unexpectedPath = (file.absolutePath == null)
        val missing = !file.exists()
        if (unexpectedPath || missing) {
            Dev.log("Can't get path from uri: $uri")
        }

        if (unexpectedPath || missing) {
            Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show()
            null
        } else {
            file
        }
    }



}
