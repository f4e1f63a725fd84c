/*
 * Audio codecs reported with encoded audio. Each value matches the RTC channel's codec id,
 * starting at 1.
 */
package com.ixleto.iot.appsdk.libplayer.hook

/**
 * 音频编码类型，value 为 RTC 通道上报的编码 id。
 */
enum class AudioEncodedTypeEnum(val value: Int) {
    AUDIO_CODEC_ID_AAC(1),
    AUDIO_CODEC_ID_G711A(2),
    AUDIO_CODEC_ID_G711U(3),
    AUDIO_CODEC_ID_G726(4),
    AUDIO_CODEC_ID_OPUS(5)
}
