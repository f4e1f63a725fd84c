/*
 * Stores the SDK version name given at init.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import android.content.Context

/**
 * SDK 版本信息
 */
object SDKUtil {
    private var sdkVersionName: String = ""

    @JvmStatic
    fun init(context: Context, versionName: String) {
        sdkVersionName = versionName
    }

    @JvmStatic
    fun getSdkVersionName(): String {
        // Returns an empty string until init has run.
        return sdkVersionName
    }
}
