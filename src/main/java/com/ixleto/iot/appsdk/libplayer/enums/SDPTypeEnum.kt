package com.ixleto.iot.appsdk.libplayer.enums

/**
 * SDP 类型：value 为设备信令中的数值，label 为 RTC 通道使用的名称。
 */
enum class SDPTypeEnum(val value: Int, val label: String) {
    OFFER(0, "offer"),
    ANSWER(1, "answer")
}
