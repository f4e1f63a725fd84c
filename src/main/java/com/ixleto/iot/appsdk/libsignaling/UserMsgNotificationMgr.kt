/*
 * Registers listeners for logout and transfer commands on the user signaling channel and keeps an
 * emitter keyed only by UserNotificationType name, which app code subscribes to. Because event
 * names carry no device part, every subscriber of a type receives every message of that type.
 * startObserve must run before channel commands can reach the listeners. Subscriptions can be
 * removed per callback, per type or all at once.
 */
package com.ixleto.iot.appsdk.libsignaling

import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingCmdDef
import com.ixleto.iot.appsdk.libsignaling.signaling.SignalingDeviceMgr
import com.ixleto.iot.appsdk.libsignaling.signaling.SignalingUserChannel

object UserMsgNotificationMgr {
    private val logTag = UserMsgNotificationMgr::class.java.simpleName
    private val emitter = EventEmitter(EventEmitter.EmitInThreadModeEnum.OriginThread)


    fun startObserve() {
        var cmdDef = SignalingCmdDef.CLIENT_ACCOUNT_LOGOUT
        // Each command is checked on its own, so an existing logout listener does not stop the
        // transfer listener from being registered.
        if (!SignalingUserChannel.has(cmdDef.method)) {
            var method = cmdDef.method
            var msgType = UserNotificationType.USER_LOGOUT
            SignalingUserChannel.on(method, ObserveUserLogoutCallback(cmdDef, msgType))
        }
        cmdDef = SignalingCmdDef.CLIENT_TRANSFER_NOTIFY
        // The early return works only because this is the last registration; any command added
        // below it would be skipped whenever a transfer listener already exists.
        if (SignalingUserChannel.has(cmdDef.method)) {
            return
        }
        var method = cmdDef.method
        var msgType = UserNotificationType.TRANSFER_NOTIFY
        SignalingUserChannel.on(method, ObserveUserTransferNotifyCallback(cmdDef, msgType))
    }

    /**
     * 订阅特定的用户事件通知
     * @param notificationType 通知事件类型
     * @param callback 消息回调
     */
    @JvmStatic
    fun subscribe(notificationType: UserNotificationType, callback: UserMessageNotificationCallback) {
        val eventName = notificationType.name
        // Keeps one callback from being registered twice for the same type.
        if (!emitter.has(eventName, callback)) {
            emitter.on(eventName, callback)
        }
    }

    /**
     * 取消订阅某用户通知事件
     * @param notificationType 通知事件类型
     */
    @JvmStatic
    fun unsubscribe(notificationType: UserNotificationType) {
        val eventName = notificationType.name
        // No callback is passed here, unlike the overload below, so the removal is not limited to
        // one subscriber.
        emitter.off(eventName)
    }

    /**
     * 取消订阅某用户通知事件
     * @param notificationType 通知事件类型
     */
    @JvmStatic
    fun unsubscribe(notificationType: UserNotificationType, callback: UserMessageNotificationCallback) {
        val eventName = notificationType.name
        emitter.off(eventName, callback)
    }

    /**
     * 取消所有订阅事件
     */
    @JvmStatic
    fun unsubscribeAll() {
        emitter.off()
    }

    fun contain(notificationType: UserNotificationType): Boolean{
        // Reports whether the type has any subscriber on the emitter. It does not report whether
        // startObserve registered a channel listener.
        return emitter.has(notificationType.name)
    }


    fun emitEvent(type: UserNotificationType, message: UserNotificationMessage) {
        emitter.emit(type.name, message)
    }
}
