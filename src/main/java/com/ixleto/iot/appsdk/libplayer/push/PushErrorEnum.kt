/*
 * Integer codes for push failures: ERROR_UNKNOWN is -1 and the other three are 1 to 3.
 */
package com.ixleto.iot.appsdk.libplayer.push

/**
 * 推流错误码，随 STATE_ERROR 通知。
 */
enum class PushErrorEnum(val value: Int) {
    ERROR_UNKNOWN(-1),
    ERROR_RTC_CON_FAILED(1),
    ERROR_P2P_MAX_LIMIT(2),
    ERROR_TALK_BUSY(3)
}
