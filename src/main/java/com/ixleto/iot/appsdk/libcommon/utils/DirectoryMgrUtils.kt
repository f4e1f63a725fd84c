/*
 * Keeps the app cache directory path captured at init.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import android.content.Context

/**
 * SDK 目录管理
 */
object DirectoryMgrUtils {
    private var appCacheDir: String = ""

    @JvmStatic
    fun init(context: Context) {
        appCacheDir = context.cacheDir.absolutePath
    }

    @JvmStatic
    fun getAppCacheDir(): String {
        // Returns an empty string until init has run.
        return appCacheDir
    }
}
