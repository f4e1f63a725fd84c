package com.ixleto.iot.appsdk.liblanlink.model

/**
 * 局域网发现请求, sent as JSON over UDP: {"id": seq, "method": "rtcx.discover"}
 */
data class SearchRequest(
    val id: String,
    val method: String,
)
