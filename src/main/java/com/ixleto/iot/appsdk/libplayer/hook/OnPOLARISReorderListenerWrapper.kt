/*
 * Forwards each reorder callback to the wrapped listener on the UI thread with its arguments
 * unchanged. A null wrapped listener turns every callback into a no-op and nothing is posted.
 */
package com.ixleto.iot.appsdk.libplayer.hook

import com.ixleto.MediaPlayer.POLARISMediaPlayer
import com.ixleto.iot.appsdk.libcommon.utils.ThreadManager

/**
 * 包装录像回调，回调切换到UI线程执行
 */
class OnPOLARISReorderListenerWrapper(private val listener: POLARISMediaPlayer.OnPOLARISReorderListener?) :
    POLARISMediaPlayer.OnPOLARISReorderListener {
    override fun onPOLARISReorderCallback(mediaPlayer: POLARISMediaPlayer?, infoType: Int, param1: Int, param2: String?) {
        listener?.let {
            ThreadManager.runOnUiThread {
                it.onPOLARISReorderCallback(mediaPlayer, infoType, param1, param2)
            }
        }
    }
}
