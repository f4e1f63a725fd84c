/*
 * Wraps fastjson so that parse errors are logged at warn level and turned into a null result.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger

/**
 * fastjson 封装：解析失败返回 null，不抛异常
 */
object JsonUtils {
    private const val TAG = "JsonUtils"

    @JvmStatic
    fun parseJson(text: String?): JSONObject? {
        // Null or empty text returns null without logging anything.
        if (text.isNullOrEmpty()) return null
        return try {
            JSON.parseObject(text)
        } catch (e: Exception) {
            // The whole input text goes into the warning, so large or sensitive payloads end up in
            // the log.
            IoTLogger.w(TAG, "parseJson error: $text", e)
            null
        }
    }

    @JvmStatic
    fun <T> parseJson(text: String?, clazz: Class<T>): T? {
        if (text.isNullOrEmpty()) return null
        return try {
            // A parse or conversion error, whether from malformed JSON or from a mismatch with
            // clazz, is caught here and gives null.
            JSON.parseObject(text, clazz)
        } catch (e: Exception) {
            IoTLogger.w(TAG, "parseJson ${clazz.simpleName} error: $text", e)
            null
        }
    }

    @JvmStatic
    fun <T> parseArray(text: String?, clazz: Class<T>): MutableList<T>? {
        // Returns fastjson's list as is. Null or empty text, or a failed parse, gives null rather
        // than an empty list.
        if (text.isNullOrEmpty()) return null
        return try {
            JSON.parseArray(text, clazz)
        } catch (e: Exception) {
            IoTLogger.w(TAG, "parseArray ${clazz.simpleName} error: $text", e)
            null
        }
    }

    @JvmStatic
    fun toJsonString(obj: Any?): String {
        // Unlike the parse methods, this does not catch, so a serialization error reaches the
        // caller.
        return JSON.toJSONString(obj)
    }

    /**
     * 合并两个对象到新对象，second 中的键覆盖 first；两者都为 null 时返回 null
     */
    @JvmStatic
    fun mergeJSONObject(first: JSONObject?, second: JSONObject?): JSONObject? {
        // If only one side is null, the result is a fresh copy of the other.
        if (first == null && second == null) return null
        val merged = JSONObject()
        first?.let { merged.putAll(it) }
        // Putting second last lets its keys win. For example, {a:1, b:2} merged with {b:3} gives
        // {a:1, b:3}. The merge is shallow, so nested values are shared with the inputs.
        second?.let { merged.putAll(it) }
        return merged
    }
}
