package com.ixleto.iot.appsdk.libapiclient.utils

import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * API gateway signature. The string to sign is
 * METHOD\nAccept\nContent-MD5\nContent-Type\nDate\n, then "key:value\n" for each signed header in
 * key order, then the path, followed by "?k=v&..." of the query and body params in key order when
 * there are any. The signature is Base64(HmacSHA256(secretKey, that string)). The signed header
 * names, joined with commas in that order, are put into headers as x-ca-signature-headers.
 */
object SignUtil {
    private const val HMAC_SHA256 = "HmacSHA256"

    @JvmStatic
    fun sign(
        secretKey: String,
        method: String,
        path: String?,
        headers: MutableMap<String, String>,
        query: Map<String, String>?,
        bodyParams: Map<String, Any>?,
        signHeadersKey: List<String>,
    ): String {
        val signKeys = signHeadersKey.sorted()
        headers["x-ca-signature-headers"] = signKeys.joinToString(",")
        val sb = StringBuilder()
        sb.append(method.uppercase()).append('\n')
        for (name in listOf("Accept", "Content-MD5", "Content-Type", "Date")) {
            sb.append(headers[name] ?: "").append('\n')
        }
        for (key in signKeys) {
            sb.append(key).append(':').append(headers[key] ?: "").append('\n')
        }
        sb.append(path ?: "")
        val params = sortedMapOf<String, Any?>()
        query?.let { params.putAll(it) }
        bodyParams?.let { params.putAll(it) }
        if (params.isNotEmpty()) {
            sb.append('?').append(params.entries.joinToString("&") { (k, v) ->
                if (v == null || v.toString().isEmpty()) k else "$k=$v"
            })
        }
        val mac = Mac.getInstance(HMAC_SHA256)
        mac.init(SecretKeySpec(secretKey.toByteArray(Charsets.UTF_8), HMAC_SHA256))
        return Base64.getEncoder().encodeToString(mac.doFinal(sb.toString().toByteArray(Charsets.UTF_8)))
    }
}
