package com.ixleto.iot.appsdk.libuserdevicemgr.enums

/**
 * 节点类型: a plain device or a gateway with sub-devices
 */
enum class DeviceNodeTypeEnum {
    DEVICE,
    GATEWAY
}
