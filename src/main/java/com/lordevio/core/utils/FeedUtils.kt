package com.lordevio.core.utils

import com.google.gson.Gson
import java.io.IOException
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.URL

/** JSON feeds the app reads over HTTP: the store's packs and the music library. */
object FeedUtils {

    private const val TIMEOUT_MS = 10_000

    /** The JSON served at [url], read as [type]; [name] names the feed in the errors. */
    fun <T> read(url: String, type: Type, name: String): T {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = TIMEOUT_MS
        connection.readTimeout = TIMEOUT_MS
        try {
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("$name answered ${connection.responseCode}")
            }
            return connection.inputStream.reader().use { Gson().fromJson<T>(it, type) } ?: throw IOException("$name is empty")
        } finally {
            connection.disconnect()
        }
    }
}
