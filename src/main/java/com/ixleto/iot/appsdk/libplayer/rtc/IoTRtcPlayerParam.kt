/*
 * Holds the settings the player delegate reads to build stream keys and device service requests;
 * clone returns a field-by-field copy.
 */
package com.ixleto.iot.appsdk.libplayer.rtc

import com.ixleto.iot.appsdk.libplayer.enums.IoTStreamTypeEnum
import com.ixleto.iot.appsdk.libplayer.enums.VideoScaleTypeEnum
import com.ixleto.iot.appsdk.libplayer.model.DataChannelParams

import java.io.Serializable

/**
 *  rtc配置参数
 */
class IoTRtcPlayerParam : Cloneable, Serializable {

    var isDianYun = false

    var externalRenderer = false

    var lensId = 0

    var lensCount = 1

    var compressAck: Int = 0

    var streamChannelMode = 0

    /**
     * Defaults to the main stream type and forms the last part of the stream key.
     */
    var streamChannelId: Int = IoTStreamTypeEnum.MAIN.type

    var disableVideoStream = false

    var disableAudioStream = false

    var p2pTalk = false

    var hasDataChannel = false

    var token: String? = null

    var videoCodec: String? = null

    var audioCodec: String? = null

    var talkAudioCodec: String? = null

    var talkVideoCodec: String? = null

    /**
     * productKey and deviceName must be set before the delegate builds keys or requests, or
     * reading them throws.
     */
    lateinit var productKey: String

    lateinit var deviceName: String

    var talkMediaType: String = "audio"

    var stunUrl = ""

    var isLanDevice = false

    var dataChannelParams: DataChannelParams? = null

    var streamName: String = ""

    var isSupportJoinLensStream = false

    var scaleType: VideoScaleTypeEnum = VideoScaleTypeEnum.FitCenter

    /**
     * Object.clone copies fields shallowly, so the copy shares the same dataChannelParams object.
     */
    public override fun clone(): IoTRtcPlayerParam {
        return super.clone() as IoTRtcPlayerParam
    }

    /**
     * True only when streamChannelMode is 3.
     */
    val isPush: Boolean
        get() = streamChannelMode == 3
}
