/*
 * Gzips text and encodes the result for transport.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import java.io.ByteArrayOutputStream
import java.util.Base64
import java.util.zip.GZIPOutputStream

object ZipBase64Util {
    /**
     * UTF-8 文本 gzip 压缩后 Base64 编码
     */
    @JvmStatic
    fun compress(text: String): String {
        val out = ByteArrayOutputStream()
        // use() closes the gzip stream, which writes its trailer. That step must finish before
        // toByteArray is called, or the output is cut short.
        GZIPOutputStream(out).use { it.write(text.toByteArray(Charsets.UTF_8)) }
        return Base64.getEncoder().encodeToString(out.toByteArray())
    }
}
