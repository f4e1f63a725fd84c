/*
 * Base class for user notification subscribers: it casts the first event argument to
 * UserNotificationMessage and passes it to onMessage, reposting to the UI thread when needed.
 */
package com.ixleto.iot.appsdk.libsignaling

import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.utils.ThreadManager

/**
 * 用户通知回调
 */
abstract class UserMessageNotificationCallback: EventEmitter.EventCallback {
    /**
     * Captured when the callback is constructed, not when an event arrives, so the thread of
     * creation decides the delivery path.
     */
    private val mainThread = ThreadManager.isMainThread()

    /**
     * 接收消息回调
     */
    abstract fun onMessage(message: UserNotificationMessage)

    override fun onEvent(vararg args: Any) {
        if(mainThread) {
            ThreadManager.runOnUiThread {
                onMessage(args[0] as UserNotificationMessage)
            }
        } else {
            onMessage(args[0] as UserNotificationMessage)
        }
    }
}
