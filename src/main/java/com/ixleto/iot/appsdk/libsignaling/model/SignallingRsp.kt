package com.ixleto.iot.appsdk.libsignaling.model

/**
 * 信令应答；code 200 为成功。data 放在最后，toString 里以 data={json} 结尾
 */
data class SignallingRsp(
    val id: String,
    val lensId: Int,
    val method: String,
    val sc: String?,
    val params: Map<String, Any?>?,
    val code: Int? = null,
    val message: String? = null,
    val data: Any? = null,
)
