/*
 * Wraps a player listener so the message, state and video-size callbacks are each re-posted
 * through ThreadManager.runOnUiThread before reaching the wrapped listener, so player code can
 * report from any thread.
 */
package com.ixleto.iot.appsdk.libplayer.hook

import com.ixleto.iot.appsdk.libcommon.utils.ThreadManager
import com.ixleto.iot.appsdk.libplayer.IoTPlayerInterface
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerMsgEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerStateEnum

/**
 *@Description: 包装IIoTPlayerListener接口，回调切换到UI线程执行
 */
class IIoTPlayerListenerWrapper(val listener: IIoTPlayerListener) : IIoTPlayerListener {

    override fun onPlayMessage(code: IoTPlayerMsgEnum, extra: Int) {
        // The arguments are captured by the lambda, so the wrapped listener receives the values
        // from the moment of the call even when it runs later.
        ThreadManager.runOnUiThread {
            listener.onPlayMessage(code, extra)
        }
    }

    override fun onPlayStateChanged(playState: IoTPlayerStateEnum, code: Int?) {
        ThreadManager.runOnUiThread {
            listener.onPlayStateChanged(playState, code)
        }
    }

    override fun onPlayerVideoSize(player: IoTPlayerInterface?, width: Int, height: Int) {
        ThreadManager.runOnUiThread {
            listener.onPlayerVideoSize(player, width, height)
        }
    }

}
