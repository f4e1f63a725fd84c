/*
 * Turns THING_STATUS_NOTIFY requests from the special signaling device channel into DEVICE_STATUS
 * messages and delivers them to per-device subscribers through a private emitter. startObserve
 * must run before subscribers can receive anything. It registers one listener, which parses the
 * request params, builds a SampleDeviceInfo and passes the message to emitEvent. subscribe,
 * unsubscribe and emitEvent build event names the same way: the notification type name, an
 * underscore and the device iotId. A message therefore reaches only callbacks registered for the
 * same type and iotId. getDeviceStatus is a separate one-shot request that does not use the
 * emitter.
 */
package com.ixleto.iot.appsdk.libsignaling

import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallbackWrapper
import com.ixleto.iot.appsdk.libapiclient.utils.SpecialGatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.model.SampleDeviceInfo
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingCmdDef
import com.ixleto.iot.appsdk.libsignaling.model.SignallingDeviceReqParams
import com.ixleto.iot.appsdk.libsignaling.signaling.SpecialSignalingDeviceMgr

/**
 * 沉浸式灯专用NotificationMgr
 * 用于处理设备的信令消息。您可以订阅该Mgr，在收到特定通知时进行对应的更新UI等操作
 */
object SpecialDeviceNotificationMgr {
    private val logTag = SpecialDeviceNotificationMgr::class.java.simpleName
    /**
     * Delivers on whichever thread calls emit; each subscriber callback decides for itself whether
     * to move to the UI thread.
     */
    private val emitter = EventEmitter(EventEmitter.EmitInThreadModeEnum.OriginThread)


    fun startObserve() {
        var cmdDef = SignalingCmdDef.THING_STATUS_NOTIFY
        // Repeated calls add nothing once a listener for this method exists on the channel, so a
        // notification is not emitted twice through this path.
        if (SpecialSignalingDeviceMgr.has(cmdDef.method)) {
            return
        }
        SpecialSignalingDeviceMgr.on(cmdDef.method, object : EventEmitter.EventCallback {
            override fun onEvent(vararg args: Any?) {
                var signallingReq = args[0] as SignallingDeviceReqParams
                // Round-trips the params through JSON text to get a parsed object whatever their
                // original type; if parsing yields null, nothing is emitted.
                var data = JsonUtils.parseJson(JsonUtils.toJsonString(signallingReq.params))
                IoTLogger.d(logTag, "$cmdDef ${data}")
                data?.let { params ->
                    val iotId = params.getString("iotId")
                    // Fallback order is the params field, then the request field, then an empty
                    // string; deviceName below follows the same order.
                    val productKey = params.getString("productKey") ?: signallingReq.productKey ?: ""
                    val deviceName = params.getString("deviceName") ?: signallingReq.deviceName ?: ""

                    // For example, params {"iotId":"a1"} take the three-argument form. A missing
                    // or empty iotId takes the two-argument form, and the event name then uses
                    // whatever iotId SampleDeviceInfo gives in that case.
                    val deviceInfo = if (!iotId.isNullOrEmpty()) {
                        SampleDeviceInfo(iotId, productKey, deviceName)
                    } else {
                        SampleDeviceInfo(productKey, deviceName)
                    }
                    val msgType = SpecialNotificationType.DEVICE_STATUS
                    // Keeps the signaling request id and the whole parsed params; lensId is always
                    // null for status notifications.
                    var message = SpecialNotificationMessage(signallingReq.id, msgType, iotId, data, null)
                    SpecialDeviceNotificationMgr.emitEvent(deviceInfo, msgType, message)
                }
            }
        })
    }

    /**
     * 获取特定设备的状态
     */
    @JvmStatic
    fun getDeviceStatus(iotId: String, callback: IoTCallback) {
        val cb = IoTCallbackWrapper(callback)
        val reqParam = mapOf("iotId" to iotId)
        // Sends only the iotId; the result goes to the caller through the wrapped callback.
        SpecialGatewayAPIUtil.authRequest("/client/thing/status/get", reqParam, cb, null)
    }

    /**
     * 订阅用于设备的特定事件通知
     * @param deviceInfo 超级灯设备信息
     * @param notificationType 通知事件类型
     * @param callback 消息回调
     */
    @JvmStatic
    fun subscribe(
        deviceInfo: SampleDeviceInfo,
        notificationType: SpecialNotificationType,
        callback: SpecialMessageNotificationCallback
    ) {
        // For example, DEVICE_STATUS with iotId "a1" gives "DEVICE_STATUS_a1", which emitEvent
        // must rebuild exactly. The has check keeps one callback from being registered twice under
        // one name.
        val eventName = notificationType.name + "_" + deviceInfo.iotId
        if (!emitter.has(eventName, callback)) {
            emitter.on(eventName, callback)
        }
    }

    /**
     * 取消订阅某设备通知事件
     * @param deviceInfo 超级灯设备信息
     * @param notificationType 通知事件类型
     */
    @JvmStatic
    fun unsubscribe(
        deviceInfo: SampleDeviceInfo,
        notificationType: SpecialNotificationType,
        callback: SpecialMessageNotificationCallback
    ) {
        val eventName = notificationType.name + "_" + deviceInfo.iotId
        // Removes only this callback; other subscribers for the same device and type stay
        // registered.
        emitter.off(eventName, callback)
    }


    fun emitEvent(
        deviceInfo: SampleDeviceInfo,
        notificationType: SpecialNotificationType,
        message: SpecialNotificationMessage
    ) {
        val eventName = notificationType.name + "_" + deviceInfo.iotId
        emitter.emit(eventName, message)
    }
}
