/*
 * Produces the common gateway headers from the key and stage given at construction.
 */
package com.ixleto.iot.appsdk.libapiclient.request

import java.util.UUID

/**
 * 网关公共请求头：x-ca-key（AppKey）、x-ca-timestamp（毫秒）、x-ca-nonce、stage（环境）
 */
class IoTRequestHeader(private val hostId: String, private val hostStage: String) {

    /**
     * Builds a new ordered map on every call, so each request gets its own current timestamp and a
     * fresh random nonce.
     */
    fun getHeaders(): Map<String, String> {
        return linkedMapOf(
            "x-ca-key" to hostId,
            "x-ca-timestamp" to System.currentTimeMillis().toString(),
            "x-ca-nonce" to UUID.randomUUID().toString(),
            "stage" to hostStage,
        )
    }
}
