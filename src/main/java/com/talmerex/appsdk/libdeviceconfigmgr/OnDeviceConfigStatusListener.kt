/*
 * Callback that DeviceConfigMgr calls with each new configuration status and the error that came
 * with it, if any.
 */
package com.talmerex.appsdk.libdeviceconfigmgr

import com.talmerex.appsdk.libdeviceconfigmgr.enums.DeviceConfigStatus
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError

fun interface OnDeviceConfigStatusListener {
    /**
     * 配网状态改变
     */
    fun onDeviceAddStatus(
        status: DeviceConfigStatus,
        error: IoTSDKError?
    )
}
