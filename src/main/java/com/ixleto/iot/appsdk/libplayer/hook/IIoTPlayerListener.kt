/*
 * Receives state changes with an optional code, messages with an integer extra, and the video size
 * together with the reporting player, which may be null.
 */
package com.ixleto.iot.appsdk.libplayer.hook

import com.ixleto.iot.appsdk.libplayer.IoTPlayerInterface
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerMsgEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerStateEnum

/**
 * 播放器状态、消息与视频尺寸回调。
 */
interface IIoTPlayerListener {
    fun onPlayMessage(code: IoTPlayerMsgEnum, extra: Int)

    fun onPlayStateChanged(playState: IoTPlayerStateEnum, code: Int?)

    fun onPlayerVideoSize(player: IoTPlayerInterface?, width: Int, height: Int)
}
