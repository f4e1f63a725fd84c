/*
 * Bridges an RTC stream channel and a device signaling protocol in both directions. Outgoing SDP,
 * candidate and data-channel teardown messages from the channel are sent through sendMessage as
 * thing-service invocations. Incoming device messages arrive through onEvent, are filtered by
 * product key, device name and stream, and are turned into channel commands by handleSignalling.
 * doChangeSdp runs the media-get SDP exchange for the current stream channel mode and returns the
 * answer through a callback. Failures are reported to an optional player-state listener as numeric
 * codes, and release stops signaling and results from reaching the channel or listener.
 */
package com.ixleto.iot.appsdk.libplayer.rtc

import android.text.TextUtils
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libplayer.IoTPlayerSeekParam
import com.ixleto.iot.appsdk.libplayer.constants.IoTRtcConstants
import com.ixleto.iot.appsdk.libplayer.enums.ChannelModeEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTStreamTypeEnum
import com.ixleto.iot.appsdk.libplayer.enums.SDPTypeEnum
import com.ixleto.iot.appsdk.libplayer.hook.OnRtcPlayerStateListener
import com.ixleto.iot.appsdk.libplayer.model.ThingMediaGetRsp
import com.ixleto.iot.appsdk.libsignaling.enums.ResetSignalCodeEnum
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingCmdDef
import com.ixleto.iot.appsdk.libsignaling.enums.ThingInvokeServiceType
import com.ixleto.iot.appsdk.libsignaling.enums.ThingMediaGetProtocol
import com.ixleto.iot.appsdk.libsignaling.enums.ThingMediaGetType
import com.ixleto.iot.appsdk.libsignaling.model.SignallingDeviceReqParams
import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp
import com.ixleto.iot.appsdk.libsignaling.signaling.AbstractSignalingProtocol
import com.ixleto.iot.appsdk.libsignaling.signaling.SignalingMsgMgr
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/// stream名称规范: deviceName_lensId_channelId
///
@OptIn(DelicateCoroutinesApi::class)
class IoTRtcPlayerStreamChanelDelegate(

    rtcChannel: IoTRtcPlayerStreamChannel?,
    param: IoTRtcPlayerParam,
    private val channelMode: ChannelModeEnum,
    private val signalingProtocol: AbstractSignalingProtocol,
    hasDataChannel: Boolean

) : EventEmitter.EventCallback {


    /**
     * Replaceable through setRtcParam; every request and log prefix reads it at call time, so a
     * swap affects only calls made afterwards.
     */
    private var rtcParam: IoTRtcPlayerParam = param
    /**
     * The channel that actually plays; release sets it to null, and onEvent and the result
     * callbacks check it to drop late work.
     */
    private var rtcChannel: IoTRtcPlayerStreamChannel? = rtcChannel // 真正的播放器所在的channel

    /**
     * Set by sendMessage for commands 10001 and 10002; incoming SDP and candidate messages are
     * delivered only when their "Stream" equals it, so nothing is accepted while it is null.
     */
    private var playStream: String? = null
    /**
     * Set together with dataChannelName by notifyDeviceCreateDataChannel; a DataChannelStatus
     * message must match both values to reach the channel.
     */
    private var dataChannelStream: String? = null
    private var dataChannelName: String? = null

    /**
     * Receives trace and error states; cleared by release, so reports after release go nowhere.
     */
    private var playerStateListener: OnRtcPlayerStateListener? = null
    var seekParam: IoTPlayerSeekParam? = null

    init {
        // Without a channel, or in a non-P2P mode with no data channel, the delegate is not added
        // as a signaling listener here, so incoming device messages have no path to
        // handleSignalling.
        if (rtcChannel != null && (channelMode == ChannelModeEnum.P2P || hasDataChannel)) {
            registerSignalingListener()
        }
    }

    /**
     * Matches the method against the service-invoke method joined with each service identifier,
     * rebuilds the device's capitalized keys into the lower-case keys the channel expects, and
     * passes SDP and candidate messages on with command ids 10001 and 10002.
     */
    private fun handleSignalling(
        signallingDeviceReqParams: SignallingDeviceReqParams
    ) {

        val productKey = signallingDeviceReqParams.productKey
        val method: String? = signallingDeviceReqParams.method

        var cmdId = 0
        var params: Map<String, Any?>? = null

        if (method == SignalingCmdDef.THING_SERVICE_INVOKE.method + ThingInvokeServiceType.P2P_SIGNAL_SDP.identifier) {
            // compare play stream
            if (playStream == null || playStream != signallingDeviceReqParams.params?.get("Stream") as? String) {
                return
            }
            // The remote-SDP trace is reported before params are checked, so it fires even when
            // the message is then dropped for having no params.
            playerStateListener?.onStateChanged(
                IoTRtcConstants.TRACE_REMOTE_SDP,
                ChannelModeEnum.P2P.value
            )
            cmdId = 10001
            params = signallingDeviceReqParams.params ?: return
            // The device's numeric Type is mapped through SDPTypeEnum values to a label; an
            // unknown or missing Type falls back to the OFFER label.
            val p2pType = SDPTypeEnum.entries.firstOrNull { it.value == params["Type"] }
            params = mapOf(
                "type" to (p2pType ?: SDPTypeEnum.OFFER).label,
                "sdp" to params["Sdp"],
                "natType" to params["NatType"],
                "stream" to params["Stream"],
                "app" to productKey
            )

        } else if (method == SignalingCmdDef.THING_SERVICE_INVOKE.method + ThingInvokeServiceType.P2P_SIGNAL_CANDIDATE.identifier) {
            // compare play stream
            if (playStream == null || playStream != signallingDeviceReqParams.params?.get("Stream") as? String) {
                return
            }
            // Candidate messages keep only the candidate and stream, plus the message's product
            // key as "app".
            cmdId = 10002
            params = signallingDeviceReqParams.params ?: return
            params = mapOf(
                "candidate" to params["Candidate"],
                "stream" to params["Stream"],
                "app" to productKey
            )
        } else if (method == SignalingCmdDef.THING_SERVICE_INVOKE.method + ThingInvokeServiceType.DataChannelStatus.identifier) {
            val stream = signallingDeviceReqParams.params?.get("Stream") as? String
            val channelName = signallingDeviceReqParams.params?.get("ChannelName") as? String
            // A Status that is missing or not an Int becomes null here and is passed to the
            // channel as 0.
            val status = signallingDeviceReqParams.params?.get("Status") as? Int
            IoTLogger.d(
                TAG,
                "DataChannelStatus stream=$stream channelName=$channelName status=$status"
            )
            // Both the stream and the channel name must equal what notifyDeviceCreateDataChannel
            // recorded; otherwise the status is ignored.
            if (dataChannelStream == null || dataChannelStream != stream) {
                return
            }
            if (dataChannelName == null || dataChannelName != channelName) {
                return
            }
            // Status messages go straight to the channel and never pass through deliverSignalling.
            rtcChannel?.onDataChannelStatus(status ?: 0)
            return

        } else {
            // Any other method is ignored.
            return
        }
        // Only the SDP and candidate branches reach this call, each with its cmdId and rebuilt
        // params.
        deliverSignalling(params, cmdId)
    }


    /**
     * Parses the local SDP JSON and fires a QueryAvailable check that is not awaited. It then
     * chooses the media type, stream, codecs and error codes from streamChannelMode and requests
     * media info. The callback receives the answer SDP on success, "" when the response is not
     * usable, and null on error.
     */
    fun doChangeSdp(sdpLocal: String?, callback: IoTRtcPlayerChannel.RemoteSdpCallback) {
        IoTLogger.d(
            TAG,
            getLogPrefix() + " doChangeSdp Start streamChannelMode:" + rtcParam.streamChannelMode + "  " + sdpLocal
        )

        // If sdpLocal does not parse, sdp becomes "", stream becomes null and lensId falls back to
        // rtcParam.lensId.
        val sdpLocalJson = JsonUtils.parseJson(sdpLocal)
        val sdp = sdpLocalJson?.getString("sdp") ?: ""
        var stream: String? = sdpLocalJson?.getString("stream")
        val lensId = sdpLocalJson?.getInteger("lensId") ?: rtcParam.lensId
        var channelID: Int = IoTStreamTypeEnum.MAIN.type
        var videoCodec: String? = null
        var audioCodec: String? = null
        var type: ThingMediaGetType? = null
        var logType = ""
        var resetCode: ResetSignalCodeEnum? = null
        var exeCode = 0
        var errCode = 0

        // queryDeviceAvailable
        signalingProtocol.invokeThingService(
            rtcParam.compressAck,
            rtcParam.productKey, rtcParam.deviceName,
            lensId,
            ThingInvokeServiceType.QueryAvailable.identifier,
            null,
            object : OnResultListener<SignallingRsp> {
                override fun onResult(result: SignallingRsp) {
                    IoTLogger.d(
                        TAG,
                        getLogPrefix() + " queryDeviceAvailable onPlayResult " + result
                    )
                    val resultCode = result.code ?: return
                    // Only result code -10047 is acted on, and it is reported as error 1000017,
                    // the same mapping sendMessage uses.
                    when (resultCode) {
                        -10047 -> {
                            playerStateListener?.onStateChanged(
                                IoTRtcConstants.PLAY_STATE_ERROR,
                                1000017
                            )
                        }

                        else -> {
                            // do nothing
                        }
                    }
                }

                override fun onError(error: IoTSDKError) {
                }
            })

        // Mode 1 is device playback or a data channel, mode 3 is push with the talk codecs, and
        // any other value is live pull.
        when (rtcParam.streamChannelMode) {
            1 -> {
                if (rtcParam.hasDataChannel) {
                    logType = "DATA_CHANNEL"
                    resetCode = ResetSignalCodeEnum.DATA_CHANNEL_SDP_TIMEOUT
                    errCode = 1000018
                    exeCode = 1000019
                } else {
                    logType = "SDCARD_PLAYBACK"
                    resetCode = ResetSignalCodeEnum.SDCARD_PLAYBACK_SDP_TIMEOUT
                    errCode = 1000013
                    exeCode = 1000008
                }
                // In modes 1 and 3 the stream stays as read from the local JSON and channelID
                // stays MAIN.
                type = ThingMediaGetType.DEV_PLAY
            }

            3 -> {
                resetCode = ResetSignalCodeEnum.TALK_SDP_TIMEOUT
                errCode = 1000005
                exeCode = 1000006
                videoCodec = rtcParam.talkVideoCodec
                audioCodec = rtcParam.talkAudioCodec
                type = ThingMediaGetType.Push
                logType = "LIVE_PUSH"
            }

            else -> {
                // resetCode and errCode are used when getMediaInfo fails with onError; exeCode is
                // used when a response arrives without a usable SDP.
                resetCode = ResetSignalCodeEnum.LIVE_SDP_TIMEOUT

                errCode = 1000014

                exeCode = 1000011
                channelID = rtcParam.streamChannelId
                // Live pull ignores the JSON stream and builds one from deviceName, lensId and
                // channelID: deviceName "cam", lensId 0 and channel 1 give "cam_0_1".
                stream = rtcParam.deviceName + "_" + lensId + "_" + channelID

                // When joined lens streams are supported, both codecs stay null in the request.
                if (!rtcParam.isSupportJoinLensStream) {
                    videoCodec = rtcParam.videoCodec
                    audioCodec = rtcParam.audioCodec
                }
                type = ThingMediaGetType.PLAY
                logType = "LIVE_PULL"
            }
        }

        IoTLogger.d(
            TAG,
            getLogPrefix() + " doChangeSdp " + logType + " videoCodec=" + videoCodec + " audioCodec=" + audioCodec + " stream=" + stream
        )

        signalingProtocol.getMediaInfo(
            rtcParam.productKey,
            rtcParam.deviceName,
            lensId,
            type,
            ThingMediaGetProtocol.RTC,
            sdp,
            stream,
            channelID,
            videoCodec,
            audioCodec,
            object : OnResultListener<SignallingRsp> {

                override fun onResult(result: SignallingRsp) {
                    IoTLogger.d(
                        TAG,
                        channelMode.toString() + " getMediaInfo " + logType + " receive: " + result + " mChannel=" + rtcChannel
                    )
                    // After release the callback is never invoked for this response.
                    if (rtcChannel == null) return

                    var sdpLocal: String? = null

                    val thingMediaGetRspData = result.data
                    // The response data is serialized and parsed again so it can be read as
                    // ThingMediaGetRsp.
                    val getRspData: ThingMediaGetRsp? = JsonUtils.parseJson(
                        JsonUtils.toJsonString(thingMediaGetRspData),
                        ThingMediaGetRsp::class.java
                    )
                    IoTLogger.d(
                        TAG,
                        getLogPrefix() + " " + logType + " doChangeSdp end rspCode:" + (result.code ?: -1)
                    )

                    // Both checks matter: a 200 response with an empty SDP also fails, and the
                    // callback then gets "" rather than null.
                    if (TextUtils.isEmpty(getRspData?.sdp) || result.code != 200) {
                        IoTLogger.e(
                            TAG,
                            getLogPrefix() + " " + logType + " sdp exchange failed"
                        )
                        playerStateListener?.onStateChanged(
                            IoTRtcConstants.PLAY_STATE_ERROR,
                            exeCode
                        )
                        sdpLocal = ""
                    } else {
                        sdpLocal = getRspData?.sdp
                    }

                    callback.onSdpReceive(sdpLocal)
                }

                override fun onError(error: IoTSDKError) {
                    IoTLogger.e(
                        TAG,
                        getLogPrefix() + " " + logType + " sdp exchange timeout  mChannel=" + rtcChannel
                    )
                    if (rtcChannel == null) return
                    // The callback gets null first, then the signaling is reset with this mode's
                    // reset code, and only then is errCode reported.
                    callback.onSdpReceive(null)
                    signalingProtocol.reset(resetCode)
                    playerStateListener?.onStateChanged(
                        IoTRtcConstants.PLAY_STATE_ERROR,
                        errCode
                    )
                }
            }
        )
    }

    /**
     * Yields deviceName_lensId_streamChannelId_channelMode, for example "cam_0_1_P2P" when the
     * mode prints as P2P.
     */
    private fun getLogPrefix(): String {
        return "${rtcParam.deviceName}_${rtcParam.lensId}_${rtcParam.streamChannelId}_$channelMode"
    }


    /**
     * Serializes the rebuilt params to JSON and passes them to the channel with an empty third
     * argument; after release the channel is null and nothing is sent.
     */
    private fun deliverSignalling(params: Map<String, Any?>, cmdId: Int) {
        val message = JsonUtils.toJsonString(params)
        IoTLogger.d(
            TAG,
            "${getLogPrefix()} p2pSignallingIncome cmdId=$cmdId,params=$message"
        )
        rtcChannel?.signallingIncome(cmdId, message, "")
    }

    private fun registerSignalingListener() {
        IoTLogger.d(
            TAG,
            "${getLogPrefix()} initSignalingChannel addMessageListener"
        )
        // Once registered, the message manager calls onEvent with incoming device signaling until
        // release removes this listener.
        SignalingMsgMgr.addMessageListener(this)
    }

    /**
     * Records the stream and channel name before asking the device, with lens 0, to create the
     * data channel, so later DataChannelStatus messages can be matched; a null name defaults to
     * "binary".
     */
    fun notifyDeviceCreateDataChannel(
        stream: String,
        channelName: String?,
        listener: OnResultListener<SignallingRsp>?
    ) {
        dataChannelName = channelName ?: "binary"
        dataChannelStream = stream
        val params: Map<String, Any> = mapOf(
            "App" to rtcParam.productKey,
            "Stream" to stream,
            "ChannelName" to dataChannelName!!
        )

        signalingProtocol.invokeThingService(
            rtcParam.compressAck,
            rtcParam.productKey,
            rtcParam.deviceName,
            0,
            ThingInvokeServiceType.CreateDataChannel.identifier,
            params,
            listener
        )
    }

    /**
     * The first argument must be a SignallingDeviceReqParams for this delegate's product key and
     * device name; anything else is dropped. Accepted messages are handled on a GlobalScope
     * coroutine off the caller's thread, so release may run in the meantime, and handleSignalling
     * reaches the channel only through null-safe calls.
     */
    override fun onEvent(vararg args: Any?) {

        if (rtcChannel == null) {
            // 已 release，不再处理信令
            return
        }
        val signallingDeviceReqParams = args[0] as? SignallingDeviceReqParams ?: return
        if (signallingDeviceReqParams.productKey != rtcParam.productKey ||
            signallingDeviceReqParams.deviceName != rtcParam.deviceName
        ) return

        GlobalScope.launch {
            handleSignalling(signallingDeviceReqParams)
        }
    }

    /**
     * Unregisters from the message manager and clears the listener and channel. rtcParam and the
     * recorded streams are kept.
     */
    fun release() {

        IoTLogger.d(
            TAG,
            "${getLogPrefix()} SignalingMessageManager removeMessageListener"
        )
        SignalingMsgMgr.removeMessageListener(this)

        playerStateListener = null
        rtcChannel = null

    }

    /**
     * Handles an outgoing command from the channel. The message JSON must contain "stream", and
     * lensId defaults to 0. Command 10001 sends an SDP, 10002 a candidate and 10011 a data-channel
     * teardown; other ids are ignored.
     */
    fun sendMessage(cmdId: Int, message: String) {
        IoTLogger.d(
            TAG,
            getLogPrefix() + " proxy sendMessage cmdId:" + cmdId + ", message:" + message
        )

        val messageJson = JsonUtils.parseJson(message)
        val sendStream = messageJson?.getString("stream")
        val channelName = messageJson?.getString("channelName")
        val lensId = messageJson?.getInteger("lensId") ?: 0
        // A message that does not parse also leaves sendStream null, so either case logs and
        // returns before anything is sent.
        if (messageJson == null || sendStream == null) {
            IoTLogger.e(
                TAG,
                getLogPrefix() + " invokeThingService  need  param [stream ]"
            )
            return
        }

        // Maps device result codes to player error codes: -9975 and -10025 give 1000009, -10028
        // gives 1000010, -10029 gives 1000004 and -10047 gives 1000017. Code -1 gives 1000009 only
        // for cmdId 10004 with a message containing "other failed".
        val resultListener: OnResultListener<SignallingRsp> =
            object : OnResultListener<SignallingRsp> {

                override fun onResult(result: SignallingRsp) {

                    IoTLogger.d(
                        TAG,
                        getLogPrefix() + " sendMessage onPlayResult " + result + "  mChannel=" + rtcChannel
                    )
                    if (rtcChannel == null) {
                        return
                    }

                    val resultCode = result.code
                    when (resultCode) {
                        -9975 -> {
                            playerStateListener?.onStateChanged(
                                IoTRtcConstants.PLAY_STATE_ERROR,
                                1000009
                            )
                        }

                        -10025 -> {
                            playerStateListener?.onStateChanged(
                                IoTRtcConstants.PLAY_STATE_ERROR,
                                1000009
                            )
                        }

                        -1 -> {
                            if (cmdId == 10004 && result.message?.contains(
                                    "other failed"
                                ) == true
                            ) {
                                playerStateListener?.onStateChanged(
                                    IoTRtcConstants.PLAY_STATE_ERROR,
                                    1000009
                                )
                            }
                        }

                        -10028 -> {
                            playerStateListener?.onStateChanged(
                                IoTRtcConstants.PLAY_STATE_ERROR,
                                1000010
                            )
                        }

                        -10029 -> {
                            playerStateListener?.onStateChanged(
                                IoTRtcConstants.PLAY_STATE_ERROR,
                                1000004
                            )
                        }

                        -10047 -> {
                            playerStateListener?.onStateChanged(
                                IoTRtcConstants.PLAY_STATE_ERROR,
                                1000017
                            )
                        }

                        else -> {
                            // do nothing
                        }
                    }
                }

                override fun onError(error: IoTSDKError) {
                }
            }

        // The stream is recorded before the invocation, so device replies for it pass the filter
        // in handleSignalling even if they arrive quickly.
        if (cmdId in intArrayOf(10001, 10002)) {
            playStream = sendStream
        }

        when (cmdId) {
            10001 -> {
                val type = messageJson.getString("type")
                // This is the reverse of the mapping in handleSignalling: the label is turned back
                // into the numeric value, and an unknown type falls back to OFFER.
                val p2pType = SDPTypeEnum.entries.firstOrNull { it.label == type }

                // checkNotNull throws IllegalStateException if the JSON has no "sdp", after
                // playStream has already been updated.
                signalingProtocol.invokeThingService(
                    rtcParam.compressAck,
                    rtcParam.productKey,
                    rtcParam.deviceName,
                    lensId, ThingInvokeServiceType.P2P_SIGNAL_SDP.identifier,
                    mapOf(
                        "Type" to (p2pType ?: SDPTypeEnum.OFFER).value,
                        "Sdp" to checkNotNull(messageJson.getString("sdp")),
                        "NatType" to messageJson.getInteger("natType"),
                        "Channel" to rtcParam.streamChannelId.toString(),
                        "Stream" to sendStream
                    ),
                    resultListener
                )
            }

            // Candidates are sent without a result listener, so errors for them are not reported.
            10002 -> {
                val candidate = messageJson.getString("candidate")
                signalingProtocol.invokeThingService(
                    rtcParam.compressAck,
                    rtcParam.productKey,
                    rtcParam.deviceName,
                    lensId,
                    ThingInvokeServiceType.P2P_SIGNAL_CANDIDATE.identifier,
                    mapOf(
                        "Candidate" to candidate,
                        "Stream" to sendStream
                    ),
                    null
                )
            }

            // Asks the device to destroy the data channel for the stream. dataChannelStream and
            // dataChannelName are left unchanged.
            10011 -> {
                val candidate = messageJson.getString("candidate")
                signalingProtocol.invokeThingService(
                    rtcParam.compressAck,
                    rtcParam.productKey,
                    rtcParam.deviceName,
                    lensId,
                    ThingInvokeServiceType.DestroyDataChannel.identifier,
                    mapOf("App" to rtcParam.productKey, "Stream" to sendStream),
                    null
                )
            }

            else -> {
            }
        }

    }


    /**
     * Replaces the listener that receives trace and error states; null stops the reports.
     */
    fun setPlayerStateCallback(onPlayerListener: OnRtcPlayerStateListener?) {
        this.playerStateListener = onPlayerListener

    }

    /**
     * Affects only requests, filters and log prefixes made after this call.
     */
    fun setRtcParam(param: IoTRtcPlayerParam) {
        rtcParam = param
    }

    companion object {
        private const val TAG = "IoTRtcPlayerStreamChanelDelegate"
    }

}
