package com.ixleto.iot.appsdk.libapiclient.callback

import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.utils.ThreadManager

/**
 * Wraps a callback that may be null. If the wrapper is built on the main thread, results are
 * delivered on the UI thread; otherwise on the thread that reports them.
 */
class IoTCallbackWrapper(private val delegate: IoTCallback?) : IoTCallback {
    private val createdOnMainThread: Boolean = ThreadManager.isMainThread()

    override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
        val callback = delegate ?: return
        if (createdOnMainThread) {
            ThreadManager.runOnUiThread { callback.onFailure(request, exception) }
        } else {
            callback.onFailure(request, exception)
        }
    }

    override fun onResponse(request: IoTRequest?, response: IoTResponse) {
        val callback = delegate ?: return
        if (createdOnMainThread) {
            ThreadManager.runOnUiThread { callback.onResponse(request, response) }
        } else {
            callback.onResponse(request, response)
        }
    }
}
