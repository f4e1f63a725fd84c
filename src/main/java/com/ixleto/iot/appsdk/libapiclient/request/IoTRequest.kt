package com.ixleto.iot.appsdk.libapiclient.request

import com.ixleto.iot.appsdk.libapiclient.enums.APIAuthType
import com.ixleto.iot.appsdk.libapiclient.enums.Scheme
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.utils.IDMakeUtils

/**
 * 网关请求，由 IoTRequestBuilder 创建。发送时 params 移入 body（IoTRequestPayload）。
 */
class IoTRequest internal constructor(
    val scheme: Scheme,
    val host: String?,
    val path: String?,
    val apiVersion: String?,
    val apiAuthType: APIAuthType,
    /** 整个调用的超时（毫秒），null 时使用 HTTP 客户端默认值 */
    val timeout: Long?,
    params: Map<String, Any>,
) : IRequest {
    val id: String = IDMakeUtils.getUUID()
    val method: Method = Method.POST
    val params: MutableMap<String, Any> = LinkedHashMap(params)
    val headers: MutableMap<String, String> = LinkedHashMap()
    var body: Any? = null
    /** Set when an invalid-token reply was resent once; a second one goes to the caller. */
    internal var tokenRetried = false

    val url: String
        get() = "${scheme.name.lowercase()}://$host$path"

    fun getClientUniqueKey(): String {
        return IoTCfgCenter.mobileUniqueId
    }

    enum class Method {
        POST,
    }
}
