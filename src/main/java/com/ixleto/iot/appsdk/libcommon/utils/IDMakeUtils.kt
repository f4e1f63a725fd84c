/*
 * Hands out a persisted install identifier and fresh random ids. init must run after
 * SharedPreferenceUtil.init for the identifier to persist.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import android.content.Context
import java.util.UUID

/**
 * ID 生成：getTid 为本机安装唯一、持久保存的终端标识；getUUID 每次生成新的请求 ID
 */
object IDMakeUtils {
    private const val SP_KEY_TID = "SP_KEY_TID"

    @Volatile
    private var tid: String = ""

    @JvmStatic
    fun init(context: Context) {
        // If SharedPreferenceUtil was not initialized, this reads "" and the write is ignored. A
        // new tid is then made on each init.
        val stored = SharedPreferenceUtil.getString(SP_KEY_TID)
        tid = stored.ifEmpty {
            getUUID().also { SharedPreferenceUtil.putString(SP_KEY_TID, it) }
        }
    }

    @JvmStatic
    fun getTid(): String {
        return tid
    }

    @JvmStatic
    fun getUUID(): String {
        // Strips the dashes from a random UUID, leaving 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "")
    }
}
