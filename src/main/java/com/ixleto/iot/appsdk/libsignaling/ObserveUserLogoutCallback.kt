/*
 * Turns a user channel command carrying SignallingDeviceReqParams into a UserNotificationMessage
 * and emits it through UserMsgNotificationMgr, under the type fixed at construction.
 */
package com.ixleto.iot.appsdk.libsignaling

import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingCmdDef
import com.ixleto.iot.appsdk.libsignaling.model.SignallingDeviceReqParams

/**
 * Turns a user channel command into a UserNotificationMessage of the given type.
 */
internal class ObserveUserLogoutCallback(
    private val cmd: SignalingCmdDef,
    private val type: UserNotificationType
) : EventEmitter.EventCallback {
    override fun onEvent(vararg args: Any?) {
        // args[0] must be a SignallingDeviceReqParams, or the cast throws.
        val data = args[0] as SignallingDeviceReqParams
        // Params are turned into a JSONObject by writing and re-reading JSON; a null result is
        // still emitted, as null data.
        val json = JsonUtils.parseJson(JsonUtils.toJsonString(data.params))
        IoTLogger.d("UserMsgNotificationMgr", "$cmd $json")
        UserMsgNotificationMgr.emitEvent(type, UserNotificationMessage(data.id, type, json))
    }
}
