/*
 * Translates player command messages into device service calls over the signalling protocol and
 * reports some failures back to a state listener. sendMessage parses a JSON message and picks a
 * service by command id. For most requests it attaches one result handler, which maps signalling
 * error codes to player error states. The flags isP2PChannel and isSdCardSeek, along with
 * seekParam and playStreamName, are shared state that is read while requests are built.
 * Construction subscribes to the SD-card-playback-end event, so release must be called to
 * unsubscribe and drop the listener.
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
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlaybackTypeEnum
import com.ixleto.iot.appsdk.libplayer.hook.OnRtcPlayerStateListener
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingCmdDef
import com.ixleto.iot.appsdk.libsignaling.enums.ThingInvokeServiceType
import com.ixleto.iot.appsdk.libsignaling.enums.ThingMediaGetProtocol
import com.ixleto.iot.appsdk.libsignaling.model.SignallingDeviceReqParams
import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp
import com.ixleto.iot.appsdk.libsignaling.signaling.AbstractSignalingProtocol

import org.webrtc.rtcx.polarisrtcsdk.POLARISRtcConfigOfStrmChn

/**
 *  rtc相关处理
 */
class IoTRtcPlayerDelegate(
    /**
     *  rtc 配置参数
     */
    private val param: IoTRtcPlayerParam,

    /**
     *  信令协议
     */
    private val signalingProtocol: AbstractSignalingProtocol
) {

    /**
     * When true, SD card start requests send Action "1", and requests with mode 1 send ConnectMode
     * "1".
     */
    var isSdCardSeek = false //sdCard拖动播放

    /**
     * When true, stream-start and SD card requests send ConnectMode "1" whatever the mode, and
     * intercom sends the P2P channel label instead of CMS.
     */
    var isP2PChannel = false

    /**
     *  rtc插件回调
     */
    private var playerStateListener: OnRtcPlayerStateListener? = null

    /**
     *  播放配置参数
     */
    var seekParam: IoTPlayerSeekParam? = null

    /**
     * Stream name of the last SD card start request (command 10004); the playback-end event is
     * forwarded only when its Stream value equals this.
     */
    var playStreamName: String? = null
    /**
     * Forwards the device's SD card end event to the listener as SDCARD_PLAYBACK_END with code
     * 1000015, and only for the stream this delegate started.
     */
    private val onSDCardPlaybackCallback = object : EventEmitter.EventCallback {
        override fun onEvent(vararg args: Any?) {
            // Reads the Stream entry of the first event argument; an argument of any other type
            // yields null.
            val streamKey = ((args[0] as? SignallingDeviceReqParams)?.params?.get("Stream"))

            IoTLogger.d(TAG, "${ThingInvokeServiceType.SDCardPlaybackEnd} $streamKey")

            if (streamKey == playStreamName) {
                playerStateListener?.onStateChanged(
                    IoTRtcConstants.SDCARD_PLAYBACK_END,
                    1000015
                )
            }
        }
    }

    /**
     * The subscription lasts for the object's whole life; release removes this same callback
     * instance, which is why the callback is held in a field.
     */
    init {
        signalingProtocol.on(sdCardPlaybackEndEvent, onSDCardPlaybackCallback)
    }

    /**
     * The end-event name is the service-invoke method string followed directly by the
     * SDCardPlaybackEnd identifier.
     */
    companion object {
        private const val TAG = "IoTRtcPlayerDelegate"

        /**
         *  事件名称
         */
        private val sdCardPlaybackEndEvent: String =
            SignalingCmdDef.THING_SERVICE_INVOKE.method + ThingInvokeServiceType.SDCardPlaybackEnd.identifier
    }

    /**
     *  构建rtc流id
     */
    fun getStreamKey(): String {
        // Joins device name, lens and channel with underscores: deviceName "cam", lensId 0 and
        // streamChannelId 1 give "cam_0_1". The result is used as a log prefix.
        return param.deviceName + "_" + param.lensId + "_" + param.streamChannelId
    }

    /**
     *  停止预览
     */
    fun stopLivePreview(lensId: Int) {
        // Builds the same key shape as getStreamKey but uses the given lens instead of
        // param.lensId, so lens 2 of "cam" on channel 1 becomes "cam_2_1".
        val params = mapOf("stream" to param.deviceName + "_" + lensId + "_" + param.streamChannelId)

        // No listener is passed, so a failed stop is not reported to playerStateListener.
        signalingProtocol.invokeThingService(
            compressAck = param.compressAck,
            productKey = param.productKey,
            deviceName = param.deviceName,
            lensId = lensId,
            thingInvokeServiceType = ThingInvokeServiceType.StopCmsLivePreview.identifier,
            params = params,
            listener = null
        )
    }

    /**
     *  rtc回调
     */
    fun setPlayerStateCallback(onPlayerListener: OnRtcPlayerStateListener?) {
        this.playerStateListener = onPlayerListener
    }

    /**
     *  释放
     */
    fun release() {
        this.playerStateListener = null

        // Must use the same callback object as the init subscription, or the protocol keeps a
        // reference to this delegate and keeps delivering events.
        signalingProtocol.off(sdCardPlaybackEndEvent, onSDCardPlaybackCallback)
    }

    /**
     *  发送消息
     */
    fun sendMessage(cmdId: Int, message: String, rtcStreamParam: POLARISRtcConfigOfStrmChn?) {
        IoTLogger.d(TAG, "${getStreamKey()} proxy sendMessage cmdId:$cmdId, message:$message")

        // If the message does not parse, the let block is skipped and nothing is sent.
        val payloadObject = JsonUtils.parseJson(message)

        payloadObject?.let {
            val stream = it.getString("stream")

            // A missing lensId falls back to 0; mode and seekId stay null when absent and are
            // passed on as they are.
            val lensId = it.getInteger("lensId") ?: 0

            val mode = it.getInteger("mode")

            val seekId = it.getInteger("seekId")

            // This return leaves sendMessage itself because let is inline, so no request is sent
            // without a stream name.
            if (TextUtils.isEmpty(stream)) {
                IoTLogger.e(TAG, "${getStreamKey()} invokeThingService need param [stream], cmdId=$cmdId, message=$message")
                return
            }

            // Example: with isP2PChannel false and isSdCardSeek true, mode 1 gives "1", while mode
            // 2 or a null mode gives "0".
            val connectMode = if (isP2PChannel || (isSdCardSeek && mode == 1)) {
                "1"
            } else {
                "0"
            }

            // Shared by the stream-start, intercom and SD card start requests. Codes not listed
            // here produce no state change, and neither does -1 outside the 10004 "other failed"
            // case.
            val resultListener = object : OnResultListener<SignallingRsp> {
                override fun onResult(result: SignallingRsp) {
                    IoTLogger.d(TAG, "${getStreamKey()} sendMessage onPlayResult $result")

                    playerStateListener?.let { listener ->
                        when (result.code) {
                            -9975 -> {
                                listener.onStateChanged(IoTRtcConstants.PLAY_STATE_ERROR, 1000009)
                            }

                            -10029 -> {
                                listener.onStateChanged(IoTRtcConstants.PLAY_STATE_ERROR, 1000004)
                            }

                            -10047 -> {
                                // The returns only end onResult; each branch that matches reports
                                // exactly one state.
                                listener.onStateChanged(
                                    IoTRtcConstants.PLAY_STATE_ERROR,
                                    1000017
                                )
                                return
                            }

                            -10028 -> {
                                listener.onStateChanged(
                                    IoTRtcConstants.PLAY_STATE_ERROR,
                                    1000010
                                )
                                return
                            }

                            -10023 -> {
                                listener.onStateChanged(IoTRtcConstants.VIDEO_TALK_ERROR, 1000007)
                                return
                            }

                            -10025, -1 -> {
                                // A -1 reply counts as an error only for SD card start (cmdId
                                // 10004) when its message contains "other failed"; it is then
                                // reported the same way as -10025.
                                if (cmdId == 10004 &&
                                    result.code == -1 &&
                                    (result.message?.contains("other failed") == true)
                                ) {
                                    listener.onStateChanged(IoTRtcConstants.PLAY_STATE_ERROR, 1000009)
                                    return
                                }
                                if (result.code == -10025) {
                                    listener.onStateChanged(IoTRtcConstants.PLAY_STATE_ERROR, 1000009)
                                    return
                                }
                            }
                        }
                    }
                }

                override fun onError(error: IoTSDKError) {
                }
            }

            // Command ids not listed here are ignored once the stream check has passed.
            when (cmdId) {
                /**
                 * 拉流请求
                 */
                10003 -> {
                    it.getInteger("idx")

                    // Only modes 2 and 3 start a stream; any other mode, or a missing mode, sends
                    // nothing.
                    if (mode == 2 || mode == 3) {
                        signalingProtocol.invokeThingService(
                            productKey = param.productKey,
                            deviceName = param.deviceName,
                            lensId = lensId,
                            thingInvokeServiceType = ThingInvokeServiceType.P2P_START_STREAM.identifier,
                            params = mapOf(
                                "App" to param.productKey,
                                "Stream" to stream,
                                "Channel" to param.streamChannelId.toString(),
                                "Scheme" to ThingMediaGetProtocol.RTC.sdcardScheme,
                                "ConnectMode" to connectMode
                            ),
                            listener = resultListener
                        )
                    }
                }

                /**
                 * 拉流取消请求
                 */
                10006 -> {
                    // Cancels the preview for the lens named in the message, not the configured
                    // lens.
                    stopLivePreview(lensId)
                }

                /**
                 * 对讲控制
                 */
                10005 -> {
                    // The enum label is lowercased, so the device gets the P2P or CMS label in
                    // lower case, chosen by isP2PChannel.
                    val channelType = (if (isP2PChannel) ChannelModeEnum.P2P else ChannelModeEnum.CMS).label.lowercase()

                    signalingProtocol.invokeThingService(
                        productKey = param.productKey,
                        deviceName = param.deviceName,
                        lensId = lensId,
                        thingInvokeServiceType = ThingInvokeServiceType.START_VOICE_INTERCOM.identifier,
                        params = mapOf(
                            "App" to param.productKey,
                            "Stream" to stream,
                            "Protocol" to ThingMediaGetProtocol.RTC.type,
                            "ChannelType" to channelType,
                            "MediaType" to param.talkMediaType,
                        ),
                        listener = resultListener
                    )
                }

                /**
                 * 关闭对讲
                 */
                10010 -> {
                    // No listener is passed, so a failure to close intercom is not reported.
                    signalingProtocol.invokeThingService(
                        productKey = param.productKey,
                        deviceName = param.deviceName,
                        lensId = lensId,
                        thingInvokeServiceType = ThingInvokeServiceType.STOP_VOICE_INTERCOM.identifier,
                        params = mapOf(
                            "App" to param.productKey,
                            "Stream" to stream
                        ),
                        listener = null
                    )
                }

                /**
                 * 开始SD卡视频推流
                 */
                10004 -> {
                    // Both playback branches need the stream config; without it the request is
                    // dropped and playStreamName stays unchanged.
                    if (rtcStreamParam == null) {
                        IoTLogger.e(TAG, "${getStreamKey()} invokeThingService  SDCARD_VOD_START_BY_TIME need  param [rtcStreamParam ]")
                        return
                    }

                    // Recorded before sending, so a playback-end event for this stream is
                    // recognised even if the start reply has not arrived yet.
                    playStreamName = stream
                    //文件播放
                    if (seekParam?.playbackType == IoTPlaybackTypeEnum.TYPE_SDCARD_FILE) {
                        // File playback, chosen when seekParam's type is SD card file. SeekTime
                        // uses seekPos, or 0 when seekParam gives no position.
                        signalingProtocol.invokeThingService(
                            productKey = param.productKey,
                            deviceName = param.deviceName,
                            lensId = lensId,
                            thingInvokeServiceType = ThingInvokeServiceType.StartVod.identifier,
                            params = mapOf(
                                "App" to param.productKey,
                                "Stream" to stream,
                                "Scheme" to ThingMediaGetProtocol.RTC.sdcardScheme,
                                "PushUrl" to "",
                                "SeekTime" to (seekParam?.seekPos ?: 0).toString(),
                                "FileName" to seekParam!!.filename,
                                "Mode" to mode,
                                "Action" to if (isSdCardSeek) "1" else "0",
                                "ConnectMode" to connectMode,
                                "SeekID" to seekId
                            ),
                            listener = resultListener
                        )
                    } else { //时间戳播放
                        // Timestamp playback, used for any other playbackType or when seekParam is
                        // null; the begin and end times come from rtcStreamParam.
                        signalingProtocol.invokeThingService(
                            productKey = param.productKey,
                            deviceName = param.deviceName,
                            lensId = lensId,
                            thingInvokeServiceType = ThingInvokeServiceType.StartVodByTime.identifier,
                            params = mapOf(
                                "App" to param.productKey,
                                "Stream" to stream,
                                "Scheme" to ThingMediaGetProtocol.RTC.sdcardScheme,
                                "PushUrl" to "",
                                "BeginTime" to rtcStreamParam.startTime.toString(),
                                "EndTime" to rtcStreamParam.endTime.toString(),
                                "Mode" to mode,
                                "Action" to if (isSdCardSeek) "1" else "0",
                                "ConnectMode" to connectMode,
                                "SeekID" to seekId
                            ),
                            listener = resultListener
                        )
                    }
                }

                /**
                 * 停止SD卡视频推流
                 */
                10007 -> {
                    // Stops SD card pushing without a listener. playStreamName is not cleared, so
                    // a later end event for that stream can still be forwarded.
                    signalingProtocol.invokeThingService(
                        productKey = param.productKey,
                        deviceName = param.deviceName,
                        lensId = lensId,
                        thingInvokeServiceType = ThingInvokeServiceType.StopVod.identifier,
                        params = mapOf(
                            "App" to param.productKey,
                            "Stream" to stream
                        ),
                        listener = null
                    )
                }
            }
        }
    }

}
