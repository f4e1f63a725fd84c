package com.ixleto.iot.appsdk.libuserdevicemgr.enums

/**
 * 设备实体属性: id on the entity API; writable entities may be set by the app
 */
enum class DeviceEntityEnum(val id: Int, val writable: Boolean) {
    LIVE_PLAY_STRATEGY(1, false),
    MSG_PUSH_SETTING(2, true)
}
