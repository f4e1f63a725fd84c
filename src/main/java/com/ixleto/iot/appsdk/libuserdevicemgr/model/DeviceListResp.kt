/*
 * One page of devices, an empty mutable list until filled.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

/**
 * 设备列表
 */
class DeviceListResp {
    var data: MutableList<DeviceInfo> = ArrayList()
}
