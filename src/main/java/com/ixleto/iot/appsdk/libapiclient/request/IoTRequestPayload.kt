package com.ixleto.iot.appsdk.libapiclient.request

/**
 * 请求体 {id, request:{...}, params:{...}}
 */
data class IoTRequestPayload(
    val id: String,
    val request: IoTRequestPayloadRequest,
    val params: MutableMap<String, Any>,
)
