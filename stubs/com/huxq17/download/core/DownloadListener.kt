// Stand-in for the Pump download library (see Pump.kt): told of every change of a download, on
// the main thread.
package com.huxq17.download.core

fun interface DownloadListener {
    fun onDownloadChanged(info: DownloadInfo)
}
