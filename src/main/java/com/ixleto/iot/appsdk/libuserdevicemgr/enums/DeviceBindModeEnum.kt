package com.ixleto.iot.appsdk.libuserdevicemgr.enums

/**
 * 绑定模式: bind token (the device reports the app's token) or scan quick bind
 */
enum class DeviceBindModeEnum {
    BIND_TOKEN,
    SCAN_QUICK_ACTIVE
}
