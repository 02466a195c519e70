package com.lordevio.core.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.File

/** File system paths for content and file URIs. */
object PathUtils {

    /** The path of a file URI, or the DATA column of a media content URI. */
    fun getPathFromLocalUri(context: Context, uri: Uri): String? = when (uri.scheme) {
        null, ContentResolver.SCHEME_FILE -> uri.path
        ContentResolver.SCHEME_CONTENT -> queryData(context, uri)
        else -> null
    }

    /**
     * Like getPathFromLocalUri; a content URI with no readable path is copied into the cache
     * folder and the copy's path is returned.
     */
    fun getPathFromUri(context: Context, uri: Uri): String? =
            getPathFromLocalUri(context, uri)?.takeIf { File(it).exists() }
                    ?: if (uri.scheme == ContentResolver.SCHEME_CONTENT) copyToCache(context, uri) else null

    private fun queryData(context: Context, uri: Uri): String? = try {
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { cursor ->
            val index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
            if (index >= 0 && cursor.moveToFirst()) cursor.getString(index) else null
        }
    } catch (e: Exception) {
        null
    }

    private fun copyToCache(context: Context, uri: Uri): String? = try {
        val name = uri.lastPathSegment?.substringAfterLast('/')?.takeIf { it.isNotBlank() } ?: "track"
        val file = File(context.cacheDir, name)
        context.contentResolver.openInputStream(uri)?.use { input ->
            file.outputStream().use { input.copyTo(it) }
            file.absolutePath
        }
    } catch (e: Exception) {
        null
    }
}
