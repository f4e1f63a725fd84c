/*
 * Wraps an optional search-result listener and forwards completion, errors and each found device
 * to it, picking the delivery thread from where the wrapper was built. The thread check runs once
 * in the constructor, so every later callback follows the same rule. A null delegate makes all
 * three callbacks do nothing.
 */
package com.ixleto.iot.appsdk.liblanlink

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.utils.ThreadManager
import com.ixleto.iot.appsdk.libuserdevicemgr.model.LanDeviceInfo

class OnSearchResultListenerWrapper internal constructor(private val delegate: OnSearchResultListener?) : OnSearchResultListener{

    private val onMainThread: Boolean

    init {
        // Captured once at construction, not per callback. When true, each callback is posted
        // through ThreadManager.runOnUiThread; when false, the delegate is called directly on
        // whatever thread invokes the wrapper.
        onMainThread = ThreadManager.isMainThread()
    }

    override fun onCompleted() {
        val delegate = delegate
        delegate ?: return

        if (!onMainThread) {
            delegate.onCompleted()
        } else {
            ThreadManager.runOnUiThread {
                delegate.onCompleted()
            }
        }
    }

    override fun onError(error: IoTSDKError) {
        val delegate = delegate
        delegate ?: return

        if (!onMainThread) {
            delegate.onError(error)
        } else {
            ThreadManager.runOnUiThread {
                delegate.onError(error)
            }
        }
    }

    override fun onResult(result: LanDeviceInfo) {
        val delegate = delegate
        delegate ?: return

        if (!onMainThread) {
            delegate.onResult(result)
        } else {
            ThreadManager.runOnUiThread {
                delegate.onResult(result)
            }
        }
    }
}
