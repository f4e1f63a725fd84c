/*
 * Declares the one call through which a gateway request is sent and its result is reported to the
 * callback. It returns the OkHttp Call, which may be null.
 */
package com.ixleto.iot.appsdk.libapiclient.httpclient

import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import okhttp3.Call

/**
 * 网关客户端：签名并发送请求，结果交给 callback
 */
interface IoTAPIClient {
    fun send(request: IoTRequest, callback: IoTCallback?): Call?
}
