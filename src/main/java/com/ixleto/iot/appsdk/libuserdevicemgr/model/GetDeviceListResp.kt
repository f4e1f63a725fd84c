package com.ixleto.iot.appsdk.libuserdevicemgr.model

/**
 * 扫码绑定订单结果: the devices bound before the order and those the order bound
 */
class GetDeviceListResp {
    var taskStatus: Int = 0
    var failedDiff: String? = null
    var previousDevices: MutableList<DeviceInfo>? = null
    var devices: MutableList<DeviceInfo>? = null
}
