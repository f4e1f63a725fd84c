/*
 * Forwards panel event notifications to an optional wrapped callback, and does nothing when that
 * callback is null.
 */
package com.ixleto.iot.appsdk.libthing.callback

import com.ixleto.iot.appsdk.libcommon.utils.ThreadManager

class PanelEventCallback(val callback: IPanelEventCallback?) : IPanelEventCallback {

    /**
     * Captured once at construction: if the wrapper was built on the main thread, every
     * notification is posted to the UI thread; otherwise it runs on the notifying thread.
     */
    private val mainThread = ThreadManager.isMainThread()

    override fun onNotify(iotId: String, eventType: SubscribeEventTypeEnum, data: Any?) {
        callback?.apply {
            if (mainThread) {
                ThreadManager.runOnUiThread {
                    onNotify(iotId, eventType, data)
                }
            } else {
                onNotify(iotId, eventType, data)
            }
        }
    }

}
