package com.ixleto.iot.appsdk.libuserdevicemgr.enums

/**
 * 设备分享记录状态, status is the value the cloud reports; an unanswered share expires
 */
enum class DeviceShareStatusEnum(val status: Int) {
    INIT(0),
    ACCEPT(1),
    REFUSE(2),
    CANCEL(3),
    EXPIRED(4)
}
