/*
 * Chooses between hardware and software video decoding for a player.
 */
package com.ixleto.iot.appsdk.libplayer.enums

/**
 * 视频解码方式。
 */
enum class VideoDecodeModeEnum {
    HARDWARE,
    SOFTWARE
}
