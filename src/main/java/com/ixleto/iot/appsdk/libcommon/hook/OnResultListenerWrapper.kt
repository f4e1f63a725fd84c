/*
 * Forwards results and errors to an optional listener, posting each callback through
 * ThreadManager.runOnUiThread when the wrapper was built on the main thread and calling it
 * directly on the reporting thread otherwise; with a null delegate every call is dropped.
 */
package com.ixleto.iot.appsdk.libcommon.hook

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.utils.ThreadManager

class OnResultListenerWrapper<T>(private val delegate: OnResultListener<T>?) : OnResultListener<T> {

    /**
     * Captured once at construction, so the thread that creates the wrapper, not the one
     * reporting, picks the delivery path.
     */
    private val createdOnMainThread: Boolean = ThreadManager.isMainThread()

    override fun onError(error: IoTSDKError) {
        delegate?.let {
            if (createdOnMainThread) {
                ThreadManager.runOnUiThread { notifyError(delegate, error) }
            } else {
                it.onError(error)
            }
        }
    }

    override fun onResult(result: T?) {
        delegate?.let {
            if (createdOnMainThread) {
                ThreadManager.runOnUiThread { notifyResult(delegate, result) }
            } else {
                it.onResult(result)
            }
        }
    }

    companion object {

        private fun <T> notifyError(listener: OnResultListener<T>, e: IoTSDKError) {
            listener.onError(e)
        }

        private fun <T> notifyResult(listener: OnResultListener<T>, t: T?) {
            listener.onResult(t)
        }
    }
}
