package com.ixleto.iot.appsdk.libsdkcfg.utils

import android.content.Context
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger

object AssetFileReader {

    /** The asset's text in UTF-8, or null when it can't be read. */
    @JvmStatic
    fun readStringFromAssets(context: Context, path: String): String? {
        return try {
            context.assets.open(path).bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            IoTLogger.w("AssetFileReader", "read $path failed", e)
            null
        }
    }
}
