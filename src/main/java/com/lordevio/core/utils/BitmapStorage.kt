package com.lordevio.core.utils

import android.graphics.Bitmap
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton

/** Bitmaps handed from the editor to processing, by property id, kept in memory. */
@Singleton
class BitmapStorage @Inject constructor() {

    private val bitmaps = ConcurrentHashMap<String, Bitmap>()

    fun save(id: String, bitmap: Bitmap) {
        bitmaps[id] = bitmap
    }

    fun get(id: String): Bitmap? = bitmaps[id]

    /** Drops every bitmap; one still in use elsewhere stays valid there. */
    fun release() {
        bitmaps.clear()
    }
}
