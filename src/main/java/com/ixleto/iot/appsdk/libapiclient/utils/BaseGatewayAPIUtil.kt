/*
 * Builds service-gateway requests for one cloud platform type and sends them either with a
 * callback or as suspend calls that can retry. Every public overload ends in sendRequest, which
 * sends with a callback, or in sendWithRetry, which suspends. sendWithRetry wraps sendRequest in
 * suspendCoroutine through a RequestCallback. sendRequest picks the scheme and host from the
 * arguments or from IoTServiceHostMgr, depending on whether the platform is SPECIAL. It then turns
 * params into a map, builds the request and hands it to a client from IoTAPIClientFactory.
 * Subclasses supply TAG for logging.
 */
package com.ixleto.iot.appsdk.libapiclient.utils

import com.ixleto.iot.appsdk.libapiclient.IoTAPIClientFactory
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTJsonCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTSuspendResponse
import com.ixleto.iot.appsdk.libapiclient.enums.APIAuthType
import com.ixleto.iot.appsdk.libapiclient.enums.Scheme
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequestBuilder
import com.ixleto.iot.appsdk.libcommon.config.IoTServiceHostMgr
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.CloudPlatformTypeEnum
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import java.util.Locale
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.delay

/**
 * 基础服务网关send请求工具
 */
abstract class BaseGatewayAPIUtil(private val cloudPlatformTypeEnum: CloudPlatformTypeEnum) {

    /**
     * 需要鉴权的请求
     * @param classType 返回请求结果的实体类Class
     * @param iotCallback 请求结果回调
     */
    fun authRequest(
        apiPath: String,
        params: Any?,
        iotCallback: IoTCallback?,
        classType: Class<*>?,
    ): IoTRequest {
        // Returns the built request at once, and the result arrives later through the callback,
        // wrapped in an IoTJsonCallback for classType.
        return sendRequest(null, null, apiPath, params, iotCallback, APIAuthType.IOT_AUTH, classType, null)
    }

    /**
     * 需要鉴权的请求
     * @param classType 返回请求结果的实体类Class
     */
    suspend fun authRequest(
        apiPath: String?,
        params: Any?,
        classType: Class<*>?,
        retryNum: Int,
    ): IoTSuspendResponse {
        // Passes null scheme and host so that sendRequest falls back to the platform's gateway
        // defaults.
        return authRequest(null, null, apiPath, params, classType, retryNum)
    }

    /**
     * 需要鉴权的请求
     * @param classType 返回请求结果的实体类Class
     */
    suspend fun authRequest(
        apiPath: String?,
        params: Any?,
        classType: Class<*>?,
    ): IoTSuspendResponse {
        // The retryNum default of 1 means exactly one attempt.
        return authRequest(null, null, apiPath, params, classType)
    }

    /**
     * 需要鉴权的请求
     * @param scheme 请求协议，不传就使用默认值
     * @param host 服务网关域名，为空则使用默认域名
     * @param apiPath 请求path
     * @param params 请求对象
     * @param classType 返回请求结果的实体类Class
     */
    suspend fun authRequest(
        scheme: String?,
        host: String?,
        apiPath: String?,
        params: Any?,
        classType: Class<*>?,
        retryNum: Int = 1,
    ): IoTSuspendResponse {
        // Fixes the auth type to IOT_AUTH and sends no timeout, so the builder keeps its own
        // timeout.
        return sendWithRetry(scheme, host, apiPath, params, APIAuthType.IOT_AUTH, classType, null, retryNum)
    }

    /**
     * 不需要鉴权的请求
     * @param timeout 请求超时时间单位ms
     * @param classType 返回请求结果的实体类Class
     * @param iotCallback 请求结果回调
     */
    fun noAuthRequest(
        apiPath: String,
        params: Any?,
        iotCallback: IoTCallback,
        classType: Class<*>?,
        timeout: Long? = null,
    ): IoTRequest {
        // The timeout reaches the builder only when it is non-null.
        return sendRequest(null, null, apiPath, params, iotCallback, APIAuthType.NONE, classType, timeout)
    }

    /**
     * 不需要鉴权的请求
     * @param timeout 请求超时时间单位ms
     * @param classType 返回请求结果的实体类Class
     */
    suspend fun noAuthRequest(apiPath: String?,
                              params: Any?,
                              classType: Class<*>?,
                              timeout: Long? = null,
                              retryNum: Int? = null): IoTSuspendResponse {
        // A null retryNum is turned into a single attempt by sendWithRetry.
        return noAuthRequest(null, null, apiPath, params, classType, timeout, retryNum)
    }

    /**
     * 不需要鉴权的请求
     * @param scheme 请求协议，不传就使用默认值
     * @param host 服务网关域名，为空则使用默认域名
     * @param apiPath 请求path
     * @param params 请求对象
     * @param timeout 请求超时时间单位ms
     * @param classType 返回请求结果的实体类Class
     */
    suspend fun noAuthRequest(
        scheme: String?,
        host: String?,
        apiPath: String?,
        params: Any?, classType: Class<*>?,
        timeout: Long? = null,
        retryNum: Int? = null): IoTSuspendResponse {
        return sendWithRetry(scheme, host, apiPath, params, APIAuthType.NONE, classType, timeout, retryNum)
    }

    /**
     * 发送请求
     * @param scheme 请求协议，不传则使用默认值
     * @param host 服务网关域名，不传则使用默认域名
     * @param path 请求path
     * @param params 请求对象
     * @param iotCallback 请求结果回调
     * @param authType 鉴权类型
     * @param klass 返回结果实体类Class
     */
    private fun sendRequest(
        scheme: String?, host: String?,
        path: String?, params: Any?,
        iotCallback: IoTCallback?,
        authType: APIAuthType,
        klass: Class<*>?,
        timeout: Long?,
    ): IoTRequest {
        //请求
        val requestBuilder = IoTRequestBuilder().setPath(path).setApiVersion("1.0").authType(authType)

        //协议
        val finalScheme = scheme.takeIf { !it.isNullOrEmpty()
        } ?: if (cloudPlatformTypeEnum == CloudPlatformTypeEnum.SPECIAL) IoTServiceHostMgr.SPECIAL_SERVICE_GATEWAY_PROTOCOL else IoTServiceHostMgr.SERVICE_GATEWAY_PROTOCOL
        // An empty default scheme leaves the builder's own scheme in place; otherwise the name is
        // uppercased to match a Scheme constant, for example "https" becomes HTTPS.
        if (finalScheme.isNotEmpty()) {
            requestBuilder.setScheme(Scheme.valueOf(finalScheme.uppercase(Locale.ROOT)))
        }

        //域名
        val finalHost = host.takeIf { !it.isNullOrEmpty() }?: if (cloudPlatformTypeEnum == CloudPlatformTypeEnum.SPECIAL) IoTServiceHostMgr.SPECIAL_SERVICE_GATEWAY_DOMAIN else IoTServiceHostMgr.SERVICE_GATEWAY_DOMAIN
        // An empty host argument is treated like null and replaced by the platform domain.
        requestBuilder.setHost(finalHost)

        timeout?.let { requestBuilder.setTimeout(it) }

        // Serializing params to JSON and parsing it back as a Map turns any object into its field
        // map; when the parse gives null, no params are set.
        JsonUtils.parseJson(JsonUtils.toJsonString(params), Map::class.java)?.let {
            requestBuilder.setParams(it as Map<String, Any>)
        }
        val iotRequest = requestBuilder.build()

        try {
            // The client is chosen per platform, and anything thrown while creating it or sending
            // is caught below.
            val apiClient = IoTAPIClientFactory().getClient(cloudPlatformTypeEnum)
            // With a null callback the request is still sent, but nothing receives the result.
            apiClient.send(iotRequest, iotCallback?.let { IoTJsonCallback(it, klass) })
        } catch (e: Throwable) {
            IoTLogger.e(TAG, "request error", e)
            // The failure is reported synchronously with the request that was already built.
            iotCallback?.onFailure(iotRequest, IoTSDKError(ErrorCode.NETWORK_REQUEST_ERROR))
        }
        // The request is returned whether or not sending threw.
        return iotRequest
    }

    /**
     * 发送协程请求，带超时和重试功能
     * @param scheme 请求协议，不传则使用默认值
     * @param host 服务网关域名，不传则使用默认域名
     * @param path 请求 path
     * @param params 请求对象
     * @param authType 鉴权类型
     * @param klass 返回结果实体类 Class
     * @param tryNum 最多请求次数，为空时只请求一次；遇到指定错误码时不再重试
     */
    private suspend fun sendWithRetry(
        scheme: String?,
        host: String?,
        path: String?,
        params: Any?,
        authType: APIAuthType,
        klass: Class<*>?,
        timeout: Long?,
        tryNum: Int?
    ): IoTSuspendResponse {
        // A tryNum of zero or below still gives one attempt, because the loop counts the first
        // request before checking. For example, with tryNum 3 there are three requests: tryCount
        // reaches 1 and 2 after failures, and the loop stops at 3.
        var maxRetryNum = tryNum
        if (null == maxRetryNum) {
            maxRetryNum = 1
        }
        // 嵌套函数，用于发送请求并挂起等待结果
        suspend fun request(): IoTSuspendResponse {
            // The coroutine stays suspended until RequestCallback resumes the continuation with
            // the outcome of this send.
            return suspendCoroutine { continuation ->
                val requestCallback = RequestCallback(continuation)
                sendRequest(scheme, host, path, params, requestCallback, authType, klass, timeout)
            }
        }

        var tryCount = 0
        // The first attempt is always made before the loop checks anything.
        var response = request()

        while (true) {
            tryCount++
            if (response.response != null || tryCount >= maxRetryNum) {
                break
            }
            // 这些错误码重试无意义，直接返回
            if (arrayOf(
                    ErrorCode.REQUEST_PARAM_ERROR.code, // 参数异常
                    ErrorCode.SDK_KEY_SECRET_ERROR.code,// 签名异常
                    ErrorCode.NEED_DOMAIN.code,
                    30314,
                    30327,
                    30326
                ).contains(response.error?.code)) {
                // These error codes end the loop however many attempts remain; a null error code
                // matches none of them, so it is retried.
                break
            }
            // A coroutine cancelled during this suspending wait stops retrying.
            delay(500) // 失败后延时
            response = request()
        }

        return response
    }

    /**
     * Used as the log tag when sendRequest catches a send error.
     */
    abstract val TAG: String
}
