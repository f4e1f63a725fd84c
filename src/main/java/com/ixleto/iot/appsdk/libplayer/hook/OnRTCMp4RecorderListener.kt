/*
 * Reports recording errors with a code and description, the output file path, and progress with a
 * status.
 */
package com.ixleto.iot.appsdk.libplayer.hook

/**
 * RTC 通道录像回调：进度、文件路径、错误。
 */
interface OnRTCMp4RecorderListener {
    fun onRecordError(errCode: Int, desc: String)

    fun onRecordFilePath(filePath: String?)

    fun onRecordProgress(progress: Int, status: Int)
}
