/*
 * Three states passed to OnDeviceAddListener.onDeviceAddStatus.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.enums

/**
 * 添加设备状态
 */
enum class DeviceAddStatus {
    STARTED,
    SUCCESS,
    FAILED
}
