/*
 * Collects device and locale details into a map.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import android.os.Build
import java.util.Locale

object SystemUtil {
    /**
     * 终端信息，随推送注册上报
     */
    @JvmStatic
    fun collectClientInfo(): Map<String, Any?> {
        return mapOf(
            "brand" to Build.BRAND,
            "manufacturer" to Build.MANUFACTURER,
            "model" to Build.MODEL,
            "osVersion" to Build.VERSION.RELEASE,
            "sdkInt" to Build.VERSION.SDK_INT,
            "language" to Locale.getDefault().toLanguageTag(),
        )
    }
}
