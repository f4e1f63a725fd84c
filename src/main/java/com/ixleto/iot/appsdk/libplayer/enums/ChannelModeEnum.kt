package com.ixleto.iot.appsdk.libplayer.enums

/**
 * 通道模式。label 与 RTC 通道上报的通道名（"P2P"、"cms"）比较，value 作为状态回调的 code。
 */
enum class ChannelModeEnum(val value: Int, val label: String) {
    NONE(0, "none"),
    P2P(1, "P2P"),
    CMS(2, "cms"),
    AUTO(3, "auto")
}
