package com.ixleto.iot.appsdk.libthing.callback

import com.ixleto.iot.appsdk.libcommon.utils.ThreadManager

/**
 * Null-safe; a wrapper built on the main thread delivers on the UI thread.
 */
class PanelCallbackWrapper(private val callback: IPanelCallback?) : IPanelCallback {
    private val mainThread = ThreadManager.isMainThread()

    override fun onComplete(success: Boolean, result: Any?) {
        val cb = callback ?: return
        if (mainThread) {
            ThreadManager.runOnUiThread { cb.onComplete(success, result) }
        } else {
            cb.onComplete(success, result)
        }
    }
}
