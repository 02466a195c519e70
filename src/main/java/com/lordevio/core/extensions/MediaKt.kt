/*
 * Reads media metadata and EXIF data, hands files to the media scanner, queries MediaStore, and
 * turns Glide loads into a plain callback. duration and trackName both go through retrieve.
 * retrieve opens a MediaMetadataRetriever on a file path or a content Uri and runs one read. It
 * turns any failure into null and releases the retriever in every case.
 */
package com.lordevio.core.extensions

import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.ExifInterface
import android.media.MediaMetadataRetriever
import android.media.MediaScannerConnection
import android.net.Uri
import android.provider.MediaStore
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import java.io.File

object Media {

    /** Duration of the media in milliseconds, or [default] when it can't be read. */
    fun duration(context: Context, uri: Uri, default: Long = 0L): Long = retrieve(context, uri) {
        // A missing or non-numeric duration becomes null here, so the caller's default is
        // returned.
        it.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
    } ?: default

    /** "Artist - Title" from the tags, else the file name without extension. */
    fun trackName(context: Context, uri: Uri): String {
        val tags = retrieve(context, uri) {
            val title = it.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)
            val artist = it.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
            // A blank title discards the tags even when there is an artist, and the file name is
            // used; a blank artist leaves just the title.
            when {
                title.isNullOrBlank() -> null
                artist.isNullOrBlank() -> title
                else -> "$artist - $title"
            }
        }
        // With no usable tags and a null path, the result is an empty name.
        return tags ?: File(uri.path ?: "").nameWithoutExtension
    }

    /** Rotation of an image file in degrees (0, 90, 180 or 270) from its EXIF data. */
    fun getOrientation(path: String?): Int {
        path ?: return 0
        return try {
            when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                // Transpose and transverse also mirror the image, but only their turn is returned.
                // FLIP_VERTICAL equals a 180° turn plus a horizontal mirror, so it counts as 180.
                // FLIP_HORIZONTAL falls through to 0.
                ExifInterface.ORIENTATION_ROTATE_90, ExifInterface.ORIENTATION_TRANSPOSE -> 90
                ExifInterface.ORIENTATION_ROTATE_180, ExifInterface.ORIENTATION_FLIP_VERTICAL -> 180
                ExifInterface.ORIENTATION_ROTATE_270, ExifInterface.ORIENTATION_TRANSVERSE -> 270
                else -> 0
            }
        } catch (e: Exception) {
            // A file that can't be read, or broken EXIF data, counts as no rotation.
            0
        }
    }

    private fun <T> retrieve(context: Context, uri: Uri, read: (MediaMetadataRetriever) -> T?): T? {
        val retriever = MediaMetadataRetriever()
        return try {
            // A Uri with no scheme or with the file scheme is opened by its path; any other scheme
            // is opened through the context.
            if (uri.scheme == null || uri.scheme == "file") retriever.setDataSource(uri.path)
            else retriever.setDataSource(context, uri)
            read(retriever)
        } catch (e: Exception) {
            null
        } finally {
            // Errors while releasing are swallowed so they can't replace the read's result or its
            // failure.
            try {
                retriever.release()
            } catch (e: Exception) {
            }
        }
    }
}

fun File.exifOrientation(): Int = Media.getOrientation(path)

/** Lets the media scanner index the file so that it shows in the gallery. */
fun addToMedia(file: File, context: Context) {
    MediaScannerConnection.scanFile(context.applicationContext, arrayOf(file.absolutePath), null, null)
}

/**
 * Rows come newest first by DATE_ADDED; ContentResolver.query can return null, so callers must
 * handle that.
 */
fun Context.videoCursor(): Cursor? = contentResolver.query(
        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
        arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.Video.VideoColumns.DURATION),
        null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC")

fun Context.imageCursor(): Cursor? = contentResolver.query(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA),
        null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC")

/** Loads the bitmap (or drawable) and hands it to [callback] once it is ready. */
fun <T : Any> RequestBuilder<T>.intoCallback(callback: (T) -> Unit) {
    into(object : CustomTarget<T>() {
        // The callback is told only about a ready resource; onLoadCleared does nothing.
        override fun onResourceReady(resource: T, transition: Transition<in T>?) = callback(resource)

        override fun onLoadCleared(placeholder: Drawable?) {}
    })
}

/**
 * Java-friendly form for Bitmap requests only.
 */
@JvmName("intoCallbackOf")
fun intoCallback(request: RequestBuilder<Bitmap>, callback: (Bitmap) -> Unit) = request.intoCallback(callback)
