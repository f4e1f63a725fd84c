/*
 * Turns a property push into a DEVICE_THING_PROPERTIES_CHANGE NotificationMessage and emits it
 * through MsgNotificationMgr.
 */
package com.ixleto.iot.appsdk.libsignaling

import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingCmdDef
import com.ixleto.iot.appsdk.libsignaling.model.SignallingDeviceReqParams

/**
 * A property push {iotId, lensId, items: {identifier: value}} becomes a
 * DEVICE_THING_PROPERTIES_CHANGE notification whose data is items.
 */
internal class ThingPropertyChangeCallback(private val cmd: SignalingCmdDef) : EventEmitter.EventCallback {
    override fun onEvent(vararg args: Any?) {
        val data = args[0] as SignallingDeviceReqParams
        // Params that don't parse drop the push silently.
        val json = JsonUtils.parseJson(JsonUtils.toJsonString(data.params)) ?: return
        IoTLogger.d("ThingPropertyChangeCallback", "$cmd $json")
        // Only the items object becomes the data, so a push without items gives null data. A
        // lensId in params wins over the frame's lensId, which is used only when params has none.
        val msg = NotificationMessage(
            data.id, NotificationType.DEVICE_THING_PROPERTIES_CHANGE, json.getString("iotId"),
            json.getJSONObject("items"), json.getInteger("lensId") ?: data.lensId
        )
        // productKey and deviceName come from the request frame, since params need not carry them.
        msg.productKey = data.productKey
        msg.deviceName = data.deviceName
        MsgNotificationMgr.emitEvent(NotificationType.DEVICE_THING_PROPERTIES_CHANGE, msg)
    }
}
