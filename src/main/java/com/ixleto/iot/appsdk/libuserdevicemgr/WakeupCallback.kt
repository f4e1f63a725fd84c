package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import java.util.Timer
import java.util.TimerTask

/**
 * Result of the wake-up request: on success the status is polled until the device is online, for
 * at most the manager's wait timeout; a failed request or the timeout goes to the status listener.
 */
internal class WakeupCallback(private val mgr: DeviceWakeUpMgr) : IoTCallback {

    override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
        mgr.statusListener?.onError(exception)
    }

    override fun onResponse(request: IoTRequest?, response: IoTResponse) {
        mgr.startRefreshStatus()
        mgr.wakeupTimer?.cancel()
        mgr.wakeupTimer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    mgr.stop()
                    mgr.statusListener?.onError(IoTSDKError(-1, "wakeup timeout"))
                }
            }, mgr.waitTimeout)
        }
    }
}
