/*
 * Sends a media-info request for one device lens over a given signalling protocol and reports the
 * answer through the supplied listener. It packs the media options into a parameter map marked as
 * client-initiated and uses the protocol's next send sequence as the message id. It then
 * serialises the request to JSON and hands the bytes to the protocol's callback-based send.
 */
package com.ixleto.iot.appsdk.libsignaling.signaling

import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingCmdDef
import com.ixleto.iot.appsdk.libsignaling.enums.ThingMediaGetProtocol
import com.ixleto.iot.appsdk.libsignaling.enums.ThingMediaGetType
import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp

fun MediaInfoRequest(
    type: ThingMediaGetType,
    protocol: ThingMediaGetProtocol,
    videoCodec: String?,
    audioCodec: String?,
    stream: String?,
    channel: Int?,
    sdp: String?,
    sig: AbstractSignalingProtocol,
    productKey: String,
    deviceName: String,
    lensId: Int,
    hook: OnResultListener<SignallingRsp>
) {
    // A null stream is sent as an empty string, while null codecs and sdp stay null in the map.
    val map: Map<String, Any?> = mapOf(
        "type" to type.type,
        "protocol" to protocol.type,
        "videoCodec" to videoCodec,
        "audioCodec" to audioCodec,
        "stream" to (stream ?: ""),
        "channel" to channel.toString(),
        "sdp" to sdp,
        "initiator" to "client"
    )

    val sendSeq = sig.nextSendSeq
    val sendSeqString = sendSeq.toString()
    val signalingCmdDef = SignalingCmdDef.THING_MEDIA_GET
    val params = sig.buildReqParams(
        productKey, deviceName,
        lensId, sendSeqString, signalingCmdDef.method, map
    )

    val data = JsonUtils.toJsonString(params)
    IoTLogger.d(sig.logTag, "player getMediaInfo, data : " + data)
    // The key argument near the end is the method name followed by the request id.
    sig.sendMessageCallback(
        0,
        1,
        signalingCmdDef.reqCmdId,
        sendSeq,
        productKey + deviceName,
        data.toByteArray(),
        20000,
        signalingCmdDef.method + params.id,
        hook
    )
}
