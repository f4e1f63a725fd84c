/*
 * Computes MD5 digests as lowercase hex text.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import java.security.MessageDigest

object EncryptUtils {
    /**
     * 字符串 UTF-8 字节的 MD5，32 位小写十六进制
     */
    @JvmStatic
    fun getMD5String(text: String): String {
        // Formatting a Byte with %02x treats it as unsigned, so -1 gives "ff", and 16 bytes always
        // give 32 characters.
        return MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
    }
}
