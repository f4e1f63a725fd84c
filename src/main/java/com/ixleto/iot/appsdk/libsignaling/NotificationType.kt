/*
 * Kinds of device notification that message callbacks emit under.
 */
package com.ixleto.iot.appsdk.libsignaling

/**
 * 设备通知类型
 */
enum class NotificationType {
    DEVICE_STATUS,
    DEVICE_UNBIND,
    DEVICE_THING_PROPERTIES_CHANGE,
    DEVICE_THING_EVENT,
    DEV_TRANS_MSG,
}
