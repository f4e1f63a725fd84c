/*
 * Adds only three answers to IoTMediaPlayer: the standard player type, connected as soon as the
 * base reports the stream prepared, and a setUp that does nothing. All playback control comes from
 * the base class.
 */
package com.ixleto.iot.appsdk.libplayer

import android.content.Context
import android.graphics.SurfaceTexture
import android.view.SurfaceHolder
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerTypeEnum
import com.ixleto.iot.appsdk.libplayer.hook.IIoTPlayerListener

/**
 * 云端录像点播：按 PlaybackUrlGetter 取得的 URL 播放，时间轴为回放参数的起止时间。
 */
class IoTStandardPlayer(
    context: Context,
    surfaceHolder: SurfaceHolder,
    isVideoHardwareDecode: Boolean,
    onFrameAvailableListener: SurfaceTexture.OnFrameAvailableListener,
    dataSource: IoTPlayerDataSource,
    playerListener: IIoTPlayerListener
) : IoTMediaPlayer(context, surfaceHolder, isVideoHardwareDecode, onFrameAvailableListener, dataSource, playerListener) {

    override fun getPlayerType(): IoTPlayerTypeEnum {
        return IoTPlayerTypeEnum.PLAYER_STANDARD
    }

    /**
     * Connected once the stream has been prepared.
     */
    override fun isConnected(): Boolean {
        return isPrepared()
    }

    /**
     * URL playback needs no setup step.
     */
    override fun setUp() {}
}
