/*
 * Wraps an init callback and decides at construction, through ThreadManager.isMainThread(), how
 * each result is delivered. If the wrapper was built on a thread that is not the main thread, the
 * result goes to the callback directly on the calling thread. If it was built on the main thread,
 * delivery is posted through ThreadManager.runOnUiThread.
 */
package com.ixleto.iot.appsdk.libsdkcfg

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.utils.ThreadManager

class MainThreadInitCallback(val callback: IoTSDKInitResultCallback) : IoTSDKInitResultCallback {
    /**
     * Captured once when the wrapper is built, not when a result arrives.
     */
    private val mainThread: Boolean = ThreadManager.isMainThread()
    override fun onFailure(exception: IoTSDKError) {
        if (!mainThread) {
            callback.onFailure(exception)
        } else {
            ThreadManager.runOnUiThread {
                notifyFailure(callback, exception)
            }
        }
    }

    override fun onSuccess() {
       if(!mainThread) {
           callback.onSuccess()
       } else {
           ThreadManager.runOnUiThread {
               notifySuccess(callback)
           }
       }
    }
    companion object {
        @JvmStatic
        private fun notifySuccess(callback: IoTSDKInitResultCallback) {
            callback.onSuccess()
        }

        @JvmStatic
        private fun notifyFailure(callback: IoTSDKInitResultCallback, exception: IoTSDKError) {
            callback.onFailure(exception)
        }
    }
}
