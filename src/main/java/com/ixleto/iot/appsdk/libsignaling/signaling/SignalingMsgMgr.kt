/*
 * Relays incoming signalling messages to listeners through one fixed event name. notifyMessage
 * emits the parsed request params and the raw message together, and listeners are added and
 * removed against that same name.
 */
package com.ixleto.iot.appsdk.libsignaling.signaling

import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libsignaling.model.SignallingDeviceReqParams
import rtcx.im.sdk.Message

object SignalingMsgMgr : EventEmitter() {
    private val MESSAGE_SIGNALING = "SignalingMsgMgr"

    fun addMessageListener(listener: EventEmitter.EventCallback) {
        on(MESSAGE_SIGNALING, listener)
    }

    fun removeMessageListener(listener: EventEmitter.EventCallback) {
        off(MESSAGE_SIGNALING, listener)
    }

    fun clear() {
        off()
    }

    fun notifyMessage(deviceReqParams: SignallingDeviceReqParams, message: Message) {
        emit(MESSAGE_SIGNALING, deviceReqParams, message)
    }
}
