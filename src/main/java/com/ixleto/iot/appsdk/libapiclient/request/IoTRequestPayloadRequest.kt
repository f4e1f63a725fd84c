package com.ixleto.iot.appsdk.libapiclient.request

/**
 * 请求体中的 request 部分：COMMON 平台带 token，SPECIAL 平台带 bizToken
 */
data class IoTRequestPayloadRequest(
    val requestApiVersion: String,
    val token: String?,
    val ifReturnUrl: String,
    val clientUniqueKey: String,
    val bizToken: String?,
)
