package com.ixleto.iot.appsdk.libuserdevicemgr.enums

/**
 * 设备在线状态, status is the value the cloud reports
 */
enum class DeviceStatus(val status: Int) {
    UNKNOWN(-1),
    ONLINE(1),
    OFFLINE(2),
    SLEEP(3),
    NOT_ACTIVE(4)
}
