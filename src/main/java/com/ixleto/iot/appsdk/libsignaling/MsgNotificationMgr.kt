/*
 * Connects device commands arriving through SignalingDeviceMgr to app listeners grouped by
 * NotificationType. startObserve registers one handler per command with SignalingDeviceMgr. Each
 * inline handler reparses the request params as JSON, wraps them in a NotificationMessage and
 * passes it to emitEvent. subscribe and the unsubscribe methods manage listeners on the same
 * private emitter, so a listener gets messages only after startObserve (or observeDevTransMsg) has
 * registered the command and subscribe has added it for that type. Property-change and event-batch
 * commands go to ThingPropertyChangeCallback and ThingEventBatchCallback.
 */
package com.ixleto.iot.appsdk.libsignaling

import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingCmdDef
import com.ixleto.iot.appsdk.libsignaling.enums.ThingInvokeServiceType
import com.ixleto.iot.appsdk.libsignaling.model.SignallingDeviceReqParams
import com.ixleto.iot.appsdk.libsignaling.signaling.SignalingDeviceMgr
import kotlin.jvm.JvmStatic

//设备消息通知中心
object MsgNotificationMgr {
    private const val TAG = "MsgNotificationMgr"

    /**
     * One emitter serves every notification type, keyed by NotificationType.name. subscribe, both
     * unsubscribe methods, contain and emitEvent must all build keys the same way.
     */
    private val eventEmitter = EventEmitter(EventEmitter.EmitInThreadModeEnum.OriginThread)

    fun startObserve() {
        //属性变化通知
        val propertyChangeCmd = SignalingCmdDef.THING_PROPERTY_CHANGE
        SignalingDeviceMgr.apply {
            // The has check skips registration when the method already has a handler, so calling
            // startObserve again does not add a second handler.
            if (!has(propertyChangeCmd.method))
                on(propertyChangeCmd.method, ThingPropertyChangeCallback(propertyChangeCmd))
        }

        //事件批量上报通知
        val eventBatchCmd = SignalingCmdDef.THING_EVENT_BATCH_NOTIFY
        SignalingDeviceMgr.apply {
            if (!has(eventBatchCmd.method))
                on(eventBatchCmd.method, ThingEventBatchCallback(eventBatchCmd))
        }

        //设备状态批量上报通知event
        val statusNotifyCmd = SignalingCmdDef.THING_STATUS_NOTIFY
        SignalingDeviceMgr.apply {
            if (!has(statusNotifyCmd.method))
                on(statusNotifyCmd.method, object : EventEmitter.EventCallback {
                    override fun onEvent(vararg params: Any?) {
                        // Precondition: the first param must be a SignallingDeviceReqParams. Any
                        // other type makes the cast throw.
                        val data = params[0] as SignallingDeviceReqParams
                        // Serializing and reparsing turns params of any runtime type into a JSON
                        // object. When parseJson returns null, the json?.apply block is skipped
                        // and nothing is emitted.
                        val json = JsonUtils.parseJson(JsonUtils.toJsonString(data.params))
                        IoTLogger.d(TAG, "$statusNotifyCmd $json")
                        json?.apply {
                            // Inside apply, this is the parsed object, so iotId is read from it
                            // while the whole object, iotId included, becomes the message data.
                            val iotId = getString("iotId")
                            val msg = NotificationMessage(
                                data.id, NotificationType.DEVICE_STATUS, iotId, this, null
                            )

                            emitEvent(NotificationType.DEVICE_STATUS, msg)
                        }
                    }
                })
        }

        //设备删除通知（解绑）
        val deleteNotifyCmd = SignalingCmdDef.THING_DELETE_NOTIFY
        SignalingDeviceMgr.apply {
            if (!has(deleteNotifyCmd.method))
                on(deleteNotifyCmd.method, object : EventEmitter.EventCallback {
                    override fun onEvent(vararg params: Any?) {
                        val data = params[0] as SignallingDeviceReqParams
                        val json = JsonUtils.parseJson(JsonUtils.toJsonString(data.params))
                        IoTLogger.d(TAG, "$deleteNotifyCmd $json")
                        json?.apply {
                            val iotId = getString("iotId")
                            // iotId is removed after it is read, so DEVICE_UNBIND data no longer
                            // holds it, unlike DEVICE_STATUS data, which keeps it.
                            remove("iotId")
                            val msg = NotificationMessage(
                                data.id, NotificationType.DEVICE_UNBIND, iotId, this, null
                            )

                            emitEvent(NotificationType.DEVICE_UNBIND, msg)
                        }
                    }
                })
        }
        //透传数据通知
        observeDevTransMsg()
    }

    /**
     * This method is public and has its own has guard, so calling it directly and through
     * startObserve still registers one handler.
     */
    fun observeDevTransMsg() {
        //传输过来这个消息才有productKey,deviceName
        val topic =
            SignalingCmdDef.THING_SERVICE_INVOKE.method + ThingInvokeServiceType.devTransMsg

        SignalingDeviceMgr.apply {
            if (!has(topic))
                on(topic, object : EventEmitter.EventCallback {
                    override fun onEvent(vararg params: Any?) {
                        val data = params[0] as SignallingDeviceReqParams
                        val json = JsonUtils.parseJson(JsonUtils.toJsonString(data.params))
                        IoTLogger.d(TAG, "$topic $json")
                        json?.apply {
                            // iotId is passed as null here; the sending device is identified by
                            // the productKey and deviceName copied below.
                            val msg = NotificationMessage(
                                data.id, NotificationType.DEV_TRANS_MSG, null, this, null
                            )
                            msg.productKey = data.productKey
                            msg.deviceName = data.deviceName

                            emitEvent(NotificationType.DEV_TRANS_MSG, msg)
                        }
                    }
                })
        }
    }

    @JvmStatic
    /**
     * param notificationType Notification type
     * param callback         Notification listener
     */
    fun subscribe(notificationType: NotificationType, callback: MessageNotificationCallback) {
        val type = notificationType.name
        // The has(type, callback) check means subscribing the same callback twice for one type
        // registers it once.
        if (!eventEmitter.has(type, callback)) {
            IoTLogger.i(TAG, "subscribe $type $notificationType $callback")
            eventEmitter.on(type, callback)
        }
    }


    @JvmStatic
    /**
     * 解绑消息类型
     * param notificationType 消息类型
     */
    fun unsubscribe(notificationType: NotificationType) {
        val type = notificationType.name
        // This overload drops every listener of the type, not just one.
        if (eventEmitter.has(type)) {
            IoTLogger.i(TAG, "unsubscribe $notificationType")
            eventEmitter.off(notificationType.name)
        }
    }

    @JvmStatic
    /**
     * Cancel listening for this type of notification
     * param notificationType Notification type
     * param callback         Notification listener
     */
    fun unsubscribe(notificationType: NotificationType, callback: MessageNotificationCallback) {
        val type = notificationType.name
        // Only the given callback is removed; other listeners of the same type stay subscribed.
        if (eventEmitter.has(type, callback)) {
            IoTLogger.i(TAG, "unsubscribe $notificationType $callback")
            eventEmitter.off(notificationType.name, callback)
        }
    }

    @JvmStatic
    /**
     * Cancel all listening for notifications
     */
    fun unsubscribeAll() {
        // off is called with no arguments on the shared emitter, so it applies to every
        // notification type.
        eventEmitter.off()
    }

    /**
     * 是否订阅过某个通知类型
     */
    fun contain(notificationType: NotificationType) = eventEmitter.has(notificationType.name)

    /**
     * Public, so the command handlers above and outside callers can emit; delivery uses type.name,
     * the same key subscribe registers under.
     */
    fun emitEvent(type: NotificationType, message: NotificationMessage) {
        eventEmitter.emit(type.name, message)
    }
}
