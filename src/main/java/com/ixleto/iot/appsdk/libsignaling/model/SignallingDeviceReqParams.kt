package com.ixleto.iot.appsdk.libsignaling.model

/**
 * 对端发来的信令请求或通知
 */
data class SignallingDeviceReqParams(
    val productKey: String?,
    val deviceName: String?,
    val lensId: Int?,
    val id: String,
    val method: String,
    val params: Map<String, Any?>?,
)
