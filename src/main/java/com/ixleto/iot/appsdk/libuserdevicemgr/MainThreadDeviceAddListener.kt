package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.utils.ThreadManager
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceAddStatus

/**
 * Wraps a listener so that callbacks reach the UI thread only if this wrapper was built on the
 * main thread. The choice is fixed when the wrapper is created.
 */
class MainThreadDeviceAddListener(
    private val listener: OnDeviceAddListener
) : OnDeviceAddListener {
    // Whether this wrapper was created on the main thread; if so, callbacks are posted to the UI thread
    private val mainThread = ThreadManager.isMainThread()

    override fun onDeviceAddStatus(status: DeviceAddStatus, e: IoTSDKError?) {
        // Built off the main thread: deliver on whatever thread reports the status, with no hop.
        if (!mainThread) {
            listener.onDeviceAddStatus(status, e)
            return
        }
        ThreadManager.runOnUiThread {
            listener.onDeviceAddStatus(status, e)
        }
    }
}
