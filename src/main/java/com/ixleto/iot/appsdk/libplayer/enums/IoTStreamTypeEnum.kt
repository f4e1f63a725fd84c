package com.ixleto.iot.appsdk.libplayer.enums

/**
 * 码流类型，type 即 streamChannelId。
 */
enum class IoTStreamTypeEnum(val type: Int) {
    MAIN(0),
    SUB(1)
}
