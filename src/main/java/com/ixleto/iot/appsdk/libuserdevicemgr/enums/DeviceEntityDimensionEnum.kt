package com.ixleto.iot.appsdk.libuserdevicemgr.enums

/**
 * 实体维度, dimension is the entityType sent to the cloud
 */
enum class DeviceEntityDimensionEnum(val dimension: String) {
    DEVICE("DEVICE")
}
