/*
 * Five event kinds, passed as eventType to IPanelEventCallback.onNotify.
 */
package com.ixleto.iot.appsdk.libthing.callback

/**
 * 面板可订阅的事件，与 NotificationType 同名
 */
enum class SubscribeEventTypeEnum {
    DEVICE_STATUS,
    DEVICE_UNBIND,
    DEVICE_THING_PROPERTIES_CHANGE,
    DEVICE_THING_EVENT,
    DEV_TRANS_MSG,
}
