/*
 * Base class for device notification subscribers: it casts the first event argument to
 * SpecialNotificationMessage and passes it to onMessage, reposting to the UI thread when needed.
 */
package com.ixleto.iot.appsdk.libsignaling

import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.utils.ThreadManager

/**
 * 超级灯消息回调
 */
abstract class SpecialMessageNotificationCallback : EventEmitter.EventCallback {
    /**
     * Captured once at construction, so a callback created on the main thread always has its
     * messages posted to the UI thread, even when emit already runs there.
     */
    private val mainThread = ThreadManager.isMainThread()

    /**
     * 接收消息回调
     */
    abstract fun onMessage(message: SpecialNotificationMessage)

    override fun onEvent(vararg args: Any) {
        if(mainThread) {
            ThreadManager.runOnUiThread {
                onMessage(args[0] as SpecialNotificationMessage)
            }
        } else {
            onMessage(args[0] as SpecialNotificationMessage)
        }
    }

}
