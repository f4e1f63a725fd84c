/*
 * Two mutable log switches exposed as static fields, both false until set.
 */
package com.ixleto.iot.appsdk.libplayer.constants

/**
 * 播放器日志开关，由 MediaPlayerInit 通过反射设置。
 */
object PlayerConfigConstants {
    @JvmField
    var ENABLE_RTC_PLAYER_LOG = false

    @JvmField
    var ENABLE_MEDIA_PLAYER_LOG = false
}
