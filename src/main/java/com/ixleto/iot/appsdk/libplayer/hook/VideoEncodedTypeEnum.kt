package com.ixleto.iot.appsdk.libplayer.hook

/**
 * 视频编码类型，value 为 RTC 通道上报的编码 id。
 */
enum class VideoEncodedTypeEnum(val value: Int) {
    VIDEO_CODEC_ID_H264(1),
    VIDEO_CODEC_ID_H265(2)
}
