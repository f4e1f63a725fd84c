/*
 * Holds the settings a player view is created with: decode mode, the device to play, stream
 * channel, scale type, preload and playback options, data channel parameters, a poster and
 * renderer flags. Both constructors require the device, and the one-argument form defaults to
 * hardware decoding. streamType remains only as a deprecated route that also updates
 * streamChannelId.
 */
package com.ixleto.iot.appsdk.libplayer.model

import android.graphics.drawable.Drawable
import com.ixleto.iot.appsdk.libplayer.enums.IoTStreamTypeEnum
import com.ixleto.iot.appsdk.libplayer.enums.VideoDecodeModeEnum
import com.ixleto.iot.appsdk.libplayer.enums.VideoScaleTypeEnum
import java.io.Serializable
import kotlin.ReplaceWith

/**
 *@Description: 播放器View初始化扩展参数
 */
class IoTPlayerViewInitParam : Serializable {
    var videoDecodeMode = VideoDecodeModeEnum.HARDWARE
    var playDeviceInfo: IoTDeviceInfo


    @Deprecated(message = "", replaceWith = ReplaceWith("use streamChannelId instead"))
    var streamType = IoTStreamTypeEnum.MAIN
        set(value) {
            field = value
            // Keeps streamChannelId in step. Setting streamChannelId directly does not change
            // streamType, so the two can differ.
            streamChannelId = value.type
        }
    /**
     * Property initialisers run in declaration order, so this reads the already-initialised
     * default MAIN stream type.
     */
    var streamChannelId = streamType.type
    var scaleType = VideoScaleTypeEnum.FitCenter
    var enabledPreloadLive = false
    var livePlayDuration: Int? = null
    var deviceSupportPauseVod = false
    var dataChannelParams: DataChannelParams? = null
    var poster: Drawable? = null
    var externalRenderer: Boolean = false
    var isDianYun = false

    constructor(playDeviceInfo: IoTDeviceInfo) : this(VideoDecodeModeEnum.HARDWARE, playDeviceInfo)
    /**
     * 初始化解码类型
     * @param videoDecodeMode 直播解码类型
     * @param playDeviceInfo 解码设备信息
     */
    constructor(videoDecodeMode: VideoDecodeModeEnum, playDeviceInfo: IoTDeviceInfo) {
        // The property initialiser has already run by this point, so this assignment replaces its
        // HARDWARE default with the caller's mode.
        this.videoDecodeMode = videoDecodeMode
        this.playDeviceInfo = playDeviceInfo
    }

}
