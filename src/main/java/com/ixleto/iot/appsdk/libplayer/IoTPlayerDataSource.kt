/*
 * Declares, with no implementation here, everything a player reads from its source: the signalling
 * protocol, channel and lens selection, codec, decode and scaling choices, device and mode flags,
 * audio levels, talk options and request headers. It also declares callbacks for the play URL,
 * retry count, player type, codecs and poster. Implementers must accept writes to streamChannelId
 * and isEnabledPreloadLive, the only two var properties.
 */
package com.ixleto.iot.appsdk.libplayer

import android.graphics.drawable.Drawable
import com.ixleto.iot.appsdk.libplayer.enums.ChannelModeEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerTypeEnum
import com.ixleto.iot.appsdk.libplayer.enums.VideoDecodeModeEnum
import com.ixleto.iot.appsdk.libplayer.enums.VideoScaleTypeEnum
import com.ixleto.iot.appsdk.libplayer.model.DataChannelParams
import com.ixleto.iot.appsdk.libsignaling.signaling.AbstractSignalingProtocol
import com.ixleto.iot.appsdk.libuserdevicemgr.model.PlayStrategy

interface IoTPlayerDataSource {
    val signalingProtocol: AbstractSignalingProtocol
    /**
     * Mutable, so callers may switch the stream channel after the source is built.
     */
    var streamChannelId: Int
    val lensCount: Int
    val lensId: Int?
    val stunUrl: String?
    val isSupportDataChannel: Boolean
    /**
     * Non-null even when isSupportDataChannel is false, so every implementation must supply a
     * value.
     */
    val dataChannelParams: DataChannelParams
    val isSupportJoinLensStream: Boolean
    val isSupportSigCompressData: Boolean
    val liveChannel: ChannelModeEnum
    val livePlayLimit: Int
    val isSupportPauseVod: Boolean
    val videoDecodeMode: VideoDecodeModeEnum
    val scaleType: VideoScaleTypeEnum
    val isExternalRenderer: Boolean
    val isLanDevice: Boolean
    val isApMode: Boolean
    val rtcLiveStrategy: PlayStrategy?
    val rtcPlaybackStrategy: PlayStrategy?
    val productKey: String?
    val deviceName: String?
    val isDianYun: Boolean
    val voiceGain: Float
    val volumeVal: Float
    /**
     * Writable, so preloading can be toggled while the source is in use.
     */
    var isEnabledPreloadLive: Boolean
    val talkVideoCodec: String?
    val talkAudioCodec: String?
    val isSupportP2PTalk: Boolean
    val playOption: String?
    val playerLogLevel: Int
    val noisyMode: Int
    val playerBufferStrategy: String?
    val reqId: String?
    val headers: Map<String, String>?

    fun getPlayUrl(seekParam: IoTPlayerSeekParam, callback: (String?) -> Unit)
    fun retry(): Int
    /**
     * The player type is chosen per call from a begin time and a channel mode, so one source can
     * yield different types for different requests.
     */
    fun getPlayerType(beginTime: Long, liveChannel: ChannelModeEnum): IoTPlayerTypeEnum
    fun getVideoCodec(streamId: Int?): String?
    fun getAudioCodec(streamId: Int?): String?
    fun setPoster(drawable: Drawable?)
    fun enableLoadingAnimation(): Boolean
    fun enableRetry(): Boolean
}
