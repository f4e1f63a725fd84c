/*
 * Passes each screenshot result, null included, to the wrapped listener on the UI thread. With no
 * wrapped listener nothing is posted.
 */
package com.ixleto.iot.appsdk.libplayer.hook

import android.graphics.Bitmap
import com.ixleto.iot.appsdk.libcommon.utils.ThreadManager

/**
 * 包装IScreenshotListener接口，回调切换到UI线程执行
 */
class ScreenshotListenerWrapper(private val listener: IScreenshotListener?) : IScreenshotListener {
    override fun onScreenshotFrame(bitmap: Bitmap?) {
        listener?.let {
            ThreadManager.runOnUiThread {
                it.onScreenshotFrame(bitmap)
            }
        }
    }
}
