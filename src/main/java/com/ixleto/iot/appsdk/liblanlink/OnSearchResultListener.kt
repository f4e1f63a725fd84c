package com.ixleto.iot.appsdk.liblanlink

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libuserdevicemgr.model.LanDeviceInfo

/**
 * 局域网设备搜索回调: one onResult per device that answers, and one onCompleted after every search
 * address has waited out its timeout.
 */
interface OnSearchResultListener {
    fun onCompleted()

    fun onError(error: IoTSDKError)

    fun onResult(result: LanDeviceInfo)
}
