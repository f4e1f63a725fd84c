/*
 * Reports download progress with a completion flag, integer error codes, and the output file path.
 */
package com.ixleto.iot.appsdk.libplayer.hook

interface IoTPlaybackDownloadListener {
    fun onProgress(progress: Long, completed: Boolean)

    fun onError(code: Int)

    fun onFilePath(filePath: String?)
}
