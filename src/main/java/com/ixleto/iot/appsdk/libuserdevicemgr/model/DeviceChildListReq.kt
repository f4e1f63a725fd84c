package com.ixleto.iot.appsdk.libuserdevicemgr.model

import com.alibaba.fastjson.annotation.JSONField

/**
 * 子设备列表请求: only the gateway's iotId is sent
 */
class DeviceChildListReq(@get:JSONField(serialize = false) val deviceInfo: DeviceInfo) {
    val iotId: String
        get() = deviceInfo.iotId
}
