/*
 * Runs on the Timer thread when configuration outlasts its timeout. It reports FAILED with
 * BIND_DEVICE_ERROR, then tears the session down.
 */
package com.talmerex.appsdk.libdeviceconfigmgr

import com.talmerex.appsdk.libdeviceconfigmgr.enums.DeviceConfigStatus
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import java.util.TimerTask

/**
 * 配网超时任务
 */
internal class TimeoutTask : TimerTask() {
    override fun run() {
        IoTLogger.d(
            "DeviceConfigMgr",
            "startTimeoutTask run timeout"
        )
        DeviceConfigMgr.onDeviceAddStatus(
            DeviceConfigStatus.FAILED,
            IoTSDKError(ErrorCode.BIND_DEVICE_ERROR)
        )
        // stopConfig cancels this timer, stops UserDeviceAdd and resets the status to PREPARE.
        DeviceConfigMgr.stopConfig()
    }
}
