/*
 * Wraps one private SharedPreferences file for the SDK. Every accessor goes through a nullable
 * reference, so calls before init degrade silently instead of throwing.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

/**
 * SDK 本地存储。init 之前读取返回默认值，写入被忽略。
 */
object SharedPreferenceUtil {
    private const val SP_NAME = "iot_sdk_sp"

    @Volatile
    private var sp: SharedPreferences? = null

    @JvmStatic
    fun init(application: Application) {
        // Calling init again just fetches the same named file.
        sp = application.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
    }

    @JvmStatic
    @JvmOverloads
    fun getString(key: String, defValue: String = ""): String {
        // The elvis also covers a null stored for the key, so callers always get a non-null
        // string.
        return sp?.getString(key, defValue) ?: defValue
    }

    @JvmStatic
    fun putString(key: String, value: String) {
        // apply() updates memory at once and writes to disk in the background.
        sp?.edit()?.putString(key, value)?.apply()
    }

    @JvmStatic
    fun getInt(key: String, defValue: Int): Int {
        // Reading a key stored with another type throws ClassCastException from SharedPreferences.
        return sp?.getInt(key, defValue) ?: defValue
    }

    @JvmStatic
    fun putInt(key: String, value: Int) {
        sp?.edit()?.putInt(key, value)?.apply()
    }

    @JvmStatic
    fun getLong(key: String, defValue: Long): Long {
        return sp?.getLong(key, defValue) ?: defValue
    }

    @JvmStatic
    fun putLong(key: String, value: Long) {
        sp?.edit()?.putLong(key, value)?.apply()
    }

    @JvmStatic
    fun remove(key: String) {
        // Removing a missing key is a no-op.
        sp?.edit()?.remove(key)?.apply()
    }
}
