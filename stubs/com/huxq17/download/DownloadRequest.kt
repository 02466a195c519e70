// Stand-in for the Pump download library (see Pump.kt): a download being set up.
package com.huxq17.download

import java.io.File

class DownloadRequest internal constructor(private val url: String) {

    private var id: String = url
    private var filePath: String? = null
    private var breakPoint = true

    fun setId(id: String) = apply { this.id = id }

    fun setFilePath(filePath: String) = apply { this.filePath = filePath }

    /** A paused or failed download then starts again from the first byte when resumed. */
    fun disableBreakPointDownload() = apply { breakPoint = false }

    /** Starts the download, unless one with the same id runs or waits already. */
    fun submit() {
        Pump.submit(id, url, filePath ?: File(Pump.downloadDir, Pump.fileName(url)).path, breakPoint)
    }
}
