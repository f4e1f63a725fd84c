/*
 * Plays media through the shared IoTMediaPlayer base. It reports itself as the file player type
 * and as always connected. Initialisation and setup add nothing of their own, so the only extra
 * behaviour is in start.
 */
package com.ixleto.iot.appsdk.libplayer

import android.content.Context
import android.graphics.SurfaceTexture
import android.view.SurfaceHolder
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerStateEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerTypeEnum
import com.ixleto.iot.appsdk.libplayer.hook.IIoTPlayerListener

class IoTFilePlayer(
    context: Context,
    surfaceHolder: SurfaceHolder,
    isVideoHardwareDecode: Boolean,
    onFrameAvailableListener: SurfaceTexture.OnFrameAvailableListener,
    dataSource: IoTPlayerDataSource,
    playerListener: IIoTPlayerListener
) : IoTMediaPlayer(context, surfaceHolder, isVideoHardwareDecode, onFrameAvailableListener, dataSource, playerListener) {
    override fun init(
        playUrl: String,
        seekParam: IoTPlayerSeekParam?,
        param: IoTPlayerParam
    ) {
        super.init(playUrl, seekParam, param)
    }

    @Synchronized
    override fun start() {
        super.start()
        // Once the base start has run, the state is forced to PLAYING, unless the base left the
        // player waiting in PREPARING_TO_START.
        if (playState != IoTPlayerStateEnum.PREPARING_TO_START) {
            playState = IoTPlayerStateEnum.PLAYING
        }
    }

    override fun getPlayerType(): IoTPlayerTypeEnum {
        return IoTPlayerTypeEnum.PLAYER_FILE
    }

    override fun isConnected(): Boolean {
        return true
    }

    override fun setUp() {}

}
