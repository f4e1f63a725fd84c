/*
 * Computes digest values for request headers.
 */
package com.ixleto.iot.appsdk.libapiclient.utils

import java.security.MessageDigest
import java.util.Base64

object MessageDigestUtil {
    /**
     * Base64(MD5(UTF-8 bytes))，用作 Content-MD5
     */
    @JvmStatic
    fun base64AndMD5(text: String): String {
        val md5 = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
        // MD5 yields 16 bytes, so the Base64 result is always 24 characters ending in two '='
        // padding characters.
        return Base64.getEncoder().encodeToString(md5)
    }
}
