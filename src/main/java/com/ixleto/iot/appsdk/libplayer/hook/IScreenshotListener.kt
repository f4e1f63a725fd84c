/*
 * Callback for a captured frame; ScreenshotListenerWrapper moves it onto the UI thread.
 */
package com.ixleto.iot.appsdk.libplayer.hook

import android.graphics.Bitmap

/**
 * 截图结果，失败时为 null。
 */
interface IScreenshotListener {
    fun onScreenshotFrame(bitmap: Bitmap?)
}
