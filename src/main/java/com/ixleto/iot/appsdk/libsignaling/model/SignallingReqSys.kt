package com.ixleto.iot.appsdk.libsignaling.model

/**
 * 信令请求的系统参数；compressAck 为 1 时参数超过 512 字符会被压缩
 */
data class SignallingReqSys(
    val compressAck: Int? = null,
    val ack: Int? = null,
    val version: Int? = null,
    val extra: Any? = null,
)
