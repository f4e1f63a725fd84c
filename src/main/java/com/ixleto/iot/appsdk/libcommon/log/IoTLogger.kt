/*
 * Gates Android Log calls by a single shared threshold. Each method writes only when the current
 * level is at or below that method's own constant.
 */
package com.ixleto.iot.appsdk.libcommon.log

import android.util.Log

/**
 * SDK 日志输出。等级 1 输出全部日志，2 起不再输出 verbose/debug。
 */
object IoTLogger {
    /**
     * A higher level hides more. For example, level 3 lets through only w and e, and any level
     * above 4 hides even e.
     */
    private const val LEVEL_DEBUG: Byte = 1
    private const val LEVEL_INFO: Byte = 2
    private const val LEVEL_WARN: Byte = 3
    private const val LEVEL_ERROR: Byte = 4

    @Volatile
    private var level: Byte = LEVEL_DEBUG

    @JvmStatic
    fun setLevel(level: Byte) {
        this.level = level
    }

    @JvmStatic
    @JvmOverloads
    fun v(tag: String?, msg: String?, tr: Throwable? = null) {
        // Verbose output shares the debug threshold, so it is shown only at level 1 or below.
        if (level <= LEVEL_DEBUG) Log.v(tag, msg.orEmpty(), tr)
    }

    @JvmStatic
    @JvmOverloads
    fun d(tag: String?, msg: String?, tr: Throwable? = null) {
        if (level <= LEVEL_DEBUG) Log.d(tag, msg.orEmpty(), tr)
    }

    @JvmStatic
    @JvmOverloads
    fun i(tag: String?, msg: String?, tr: Throwable? = null) {
        if (level <= LEVEL_INFO) Log.i(tag, msg.orEmpty(), tr)
    }

    @JvmStatic
    @JvmOverloads
    fun w(tag: String?, msg: String?, tr: Throwable? = null) {
        if (level <= LEVEL_WARN) Log.w(tag, msg.orEmpty(), tr)
    }

    @JvmStatic
    @JvmOverloads
    fun e(tag: String?, msg: String?, tr: Throwable? = null) {
        if (level <= LEVEL_ERROR) Log.e(tag, msg.orEmpty(), tr)
    }
}
