/*
 * Wraps an optional download listener and chooses the delivery thread once, when the wrapper is
 * built. If it is built on the main thread, progress, error and file-path callbacks are posted
 * through ThreadManager.runOnUiThread; otherwise they run directly on the reporting thread. A null
 * listener makes every callback a no-op.
 */
package com.ixleto.iot.appsdk.libplayer.hook

import com.ixleto.iot.appsdk.libcommon.utils.ThreadManager

/**
 *@Description: 包装IoTPlaybackDownloadListener接口，创建于主线程时回调切换到UI线程执行
 */
class IoTPlaybackDownloadListenerWrapper(private val listener: IoTPlaybackDownloadListener?) : IoTPlaybackDownloadListener {
    /**
     * Captured at construction rather than per callback, so the choice follows the creating
     * thread, not the thread that reports progress.
     */
    private val onMainThread: Boolean = ThreadManager.isMainThread()
    override fun onProgress(progress: Long, completed: Boolean) {
        // Inside run the receiver is the wrapped listener, so onProgress resolves to its method
        // rather than this override, and there is no recursion.
        listener?.run {
            if (!onMainThread) {
                onProgress(progress, completed)
            } else {
                ThreadManager.runOnUiThread {
                    onProgress(progress, completed)
                }
            }
        }
    }

    override fun onError(code: Int) {
        listener?.run {
            if (!onMainThread) {
                onError(code)
            } else {
                ThreadManager.runOnUiThread {
                    onError(code)
                }
            }
        }
    }

    override fun onFilePath(filePath: String?) {
        listener?.run {
            if (!onMainThread) {
                onFilePath(filePath)
            } else {
                ThreadManager.runOnUiThread {
                    onFilePath(filePath)
                }
            }
        }
    }
}
