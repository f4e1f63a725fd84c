package com.ixleto.iot.appsdk.libsignaling.model

/**
 * 发往设备的信令请求
 */
data class SignallingReqParams(
    val productKey: String,
    val deviceName: String,
    val lensId: Int,
    val id: String,
    val method: String,
    val params: Map<String, Any?>?,
    val sys: SignallingReqSys?,
)
