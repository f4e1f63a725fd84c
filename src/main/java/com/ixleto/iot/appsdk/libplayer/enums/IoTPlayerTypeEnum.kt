/*
 * One value per player kind; IoTStandardPlayer returns PLAYER_STANDARD.
 */
package com.ixleto.iot.appsdk.libplayer.enums

/**
 * 播放器类型：URL 点播、本地文件、RTC 直播及回放。
 */
enum class IoTPlayerTypeEnum {
    PLAYER_STANDARD,
    PLAYER_FILE,
    PLAYER_RTC
}
