package com.lordevio.core.storage

/**
 * Paths of the files shipped in the app's assets, in the form players and decoders read
 * (`file:///android_asset/...`).
 */
object AssetsHelper {

    private const val ASSETS = "file:///android_asset/"
    private const val FRAMES = "frames/"

    fun getFullResourcePath(name: String): String = ASSETS + name

    fun getFullFramePath(name: String): String = ASSETS + FRAMES + name
}
