/*
 * Receives audio with codec, sample rate, channel count and pts, video with codec, pts and UTC
 * time, and custom bytes, each with a size.
 */
package com.ixleto.iot.appsdk.libplayer.hook

/**
 * 未解码的音视频数据及自定义数据（外部渲染时使用）。
 */
interface OnEncodedDataListener {
    fun onAudioEncodedData(
        audioEncodedTypeEnum: AudioEncodedTypeEnum, sampleRate: Int, channelNum: Int,
        pts: Long, data: ByteArray, size: Int
    )

    fun onVideoEncodedData(videoEncodedTypeEnum: VideoEncodedTypeEnum, pts: Long, utcTime: Long, data: ByteArray, size: Int)

    fun onCustomData(data: ByteArray, size: Int)
}
