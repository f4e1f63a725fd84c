/*
 * Converts between strings and bytes, with a reader that treats a zero byte as the end of the
 * text.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import kotlin.math.min

object ByteUtils {
    private val TAG: String = ByteUtils::class.java.simpleName // ByteUtils
    /**
     * If the requested encoding throws UnsupportedEncodingException, falls back to the platform
     * default encoding.
     */
    @JvmStatic
    @JvmOverloads
    fun getBytes(data: String, charset: Charset = Charset.defaultCharset()): ByteArray {
        return try {
            data.toByteArray(charset)
        } catch (uee: UnsupportedEncodingException) {
            data.toByteArray()
        }
    }

    /**
     * Decodes from offset until dataLen bytes or the first zero byte, whichever comes first; a
     * negative offset counts as 0 and a negative dataLen means the array's end. Bytes 65, 66, 0,
     * 67 read from 0 give "AB". Any exception, such as a null type or an offset past the end, is
     * logged and gives null.
     */
    @JvmOverloads
    fun byteArrayToString(data: ByteArray, offset: Int, dataLen: Int, type: String? = "UTF-8"): String? {
        var i = offset
        var dataLen = dataLen
        if (offset < 0) {
            i = 0
        }
        val start = i
        try {
            dataLen = if (dataLen < 0) data.size else min(start + dataLen, data.size)
            // scan up to the first zero byte
            while (i < dataLen && data[i].toInt() != 0) {
                i++
            }
            // Null is also returned when reading from index 0 stops at once, as with a leading
            // zero byte.
            if (i > 0) {
                return String(data, start, i - start, Charset.forName(type!!))
            }
        } catch (e: java.lang.Exception) {
            IoTLogger.i(TAG, "ByteUtils byteArrayToString error", e)
        }
        return null
    }

    /**
     *
     * 二进制转字符串
     */
    @JvmStatic
    fun byteArrayToString(data: ByteArray): String? {
        return byteArrayToString(data, 0, data.size)
    }
}
