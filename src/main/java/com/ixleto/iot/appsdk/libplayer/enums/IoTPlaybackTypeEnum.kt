/*
 * Names the three sources a playback can come from.
 */
package com.ixleto.iot.appsdk.libplayer.enums

/**
 * 回放类型：按时间回放、本地文件、SD 卡文件。
 */
enum class IoTPlaybackTypeEnum {
    TYPE_NORMAL,
    TYPE_FILE,
    TYPE_SDCARD_FILE
}
