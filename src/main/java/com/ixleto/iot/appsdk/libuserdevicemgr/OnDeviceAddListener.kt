package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceAddStatus

/**
 * 添加设备状态回调; on SUCCESS the error carries code 0 and the bound device as JSON
 */
interface OnDeviceAddListener {
    fun onDeviceAddStatus(status: DeviceAddStatus, e: IoTSDKError?)
}
