/*
 * Starts and stops a download of recorded playback between two times; start may throw IOException.
 */
package com.ixleto.iot.appsdk.libplayer.hook

import java.io.IOException

/**
 * 云回放下载：把一段时间的录像转成本地文件。
 */
interface IIoTPlaybackDownloader {
    @Throws(IOException::class)
    fun start(
        startTime: Long, endTime: Long, isHasAudio: Boolean, isHasVideo: Boolean,
        outputFileType: Int, outputQuality: Int, lensId: Int?
    )

    fun stop()
}
