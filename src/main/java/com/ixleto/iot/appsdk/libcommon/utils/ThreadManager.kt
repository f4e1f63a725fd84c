/*
 * Detects and posts to the Android main thread.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import android.os.Handler
import android.os.Looper

/**
 * 主线程判断与切换
 */
object ThreadManager {
    /**
     * The main-thread Handler is created lazily, on the first post.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun isMainThread(): Boolean {
        return Looper.myLooper() == Looper.getMainLooper()
    }

    /**
     * 在主线程执行：已在主线程时立即执行，否则投递到主线程
     */
    @JvmStatic
    fun runOnUiThread(action: () -> Unit) {
        if (isMainThread()) {
            // Runs synchronously, so the action has finished before this returns.
            action()
        } else {
            // Otherwise the action is queued and runs later; this call returns at once.
            mainHandler.post(action)
        }
    }
}
