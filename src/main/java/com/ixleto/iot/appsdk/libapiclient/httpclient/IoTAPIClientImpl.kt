/*
 * Signs and sends IoT API requests, and turns their JSON replies into responses for the caller.
 * `send` first checks the host and the app key and secret, then adds the config headers and
 * resolves the token. It then moves the params into a JSON payload, adds Content-MD5 and a
 * signature, and hands the request to a lazily built HTTP client. `CallbackImpl` wraps the
 * caller's callback: it parses each reply, reports it to the tracker and, on the invalid-token
 * code, can refresh and resend once. The key, secret and token come from the global config and
 * user-info centers; the refresh hook is a companion field shared by every instance.
 */
package com.ixleto.iot.appsdk.libapiclient.httpclient

import android.text.TextUtils

import com.ixleto.iot.appsdk.libapiclient.callback.ICallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponseImpl
import com.ixleto.iot.appsdk.libapiclient.callback.IoTTokenInvalidRefreshCallback
import com.ixleto.iot.appsdk.libapiclient.enums.APIAuthType
import com.ixleto.iot.appsdk.libapiclient.httpclient.http.DnsSelector
import com.ixleto.iot.appsdk.libapiclient.request.IRequest
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequestHeader
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequestPayload
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequestPayloadRequest
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequestWrapper
import com.ixleto.iot.appsdk.libapiclient.tracker.LogTracker
import com.ixleto.iot.appsdk.libapiclient.tracker.Tracker
import com.ixleto.iot.appsdk.libapiclient.utils.MessageDigestUtil
import com.ixleto.iot.appsdk.libapiclient.utils.SignUtil
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.CloudPlatformTypeEnum
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils

import kotlin.Lazy

import okhttp3.Call
import okhttp3.Protocol

class IoTAPIClientImpl(mCloudPlatformTypeEnum: CloudPlatformTypeEnum) : IoTAPIClient {
    private val platformType: CloudPlatformTypeEnum = mCloudPlatformTypeEnum
    /**
     * When true, every key, secret and token lookup below uses the special variants, and the token
     * goes into bizToken instead of token.
     */
    private val isSpecial: Boolean =
        mCloudPlatformTypeEnum === CloudPlatformTypeEnum.SPECIAL

    /**
     * Built once per `send` that has a callback. The resend after a refresh builds a new one, so
     * the `tokenRetried` flag on the request is what limits the retry.
     */
    inner class CallbackImpl(ioTRequest: IoTRequest, iotCallback: IoTCallback) : ICallback {
        private val request: IoTRequest
        private val callback: IoTCallback
        /**
         * Snapshot taken at construction. That happens before `send` removes _IOT_TOKEN_ and
         * clears params, so it still holds the caller's full params, override token included.
         */
        private val originalParams: MutableMap<String, Any> = LinkedHashMap()

        /**
         * The passed request is ignored. Both the caller and the tracker get the stored
         * `IoTRequest`.
         */
        override fun onFailure(request: IRequest?, exception: IoTSDKError) {
            callback.onFailure(this.request, exception)
            tracker.onFailure(this.request, exception)
        }

        override fun onResponse(request: IRequest?, response: String) {
            val resp =
                JsonUtils.parseJson(response, IoTResponseImpl::class.java)
            // A reply that does not parse as `IoTResponseImpl` becomes a RESPONSE_PARSE_ERROR
            // failure instead of a response.
            if (resp != null) {
                resp.rawData = response
                tracker.onResponse(this.request, resp)
                if (resp.code == TOKEN_INVALIDATE_CODE) {
                    // A value of -1 makes the expiry check in `send` skip itself, because that
                    // check needs a positive expire time.
                    IoTUserInfoCenter.accessTokenExpireTime = -1L
                    // Only a true result from the refresh callback triggers a resend, and only
                    // once per request; otherwise the invalid-token response goes to the caller
                    // unchanged.
                    if (!this.request.tokenRetried && tokenInvalidCallback != null
                        && tokenInvalidCallback!!.onTokenInvalid(
                            platformType,
                            IoTSDKError(ErrorCode.API_TOKEN_INVALID)
                        )
                    ) {
                        // send() emptied params after copying them into the body, so they are
                        // restored before resending. The retry gets a fresh CallbackImpl, which
                        // hands the same code to the caller.
                        this.request.tokenRetried = true
                        this.request.params.putAll(originalParams)
                        send(this.request, callback)
                        return
                    }
                }
                callback.onResponse(this.request, resp)
            } else {
                onFailure(request, IoTSDKError(ErrorCode.RESPONSE_PARSE_ERROR, null))
            }
        }

        fun getIotCallback(): IoTCallback {
            return callback
        }

        init {
            this.request = ioTRequest
            this.callback = iotCallback
            originalParams.putAll(ioTRequest.params)
        }
    }

    /**
     * Defaults to logging. `registerTracker` replaces it for all later sends and replies of this
     * instance.
     */
    private var tracker: Tracker = LogTracker()
    fun registerTracker(tracker: Tracker) {
        this.tracker = tracker
    }

    /**
     * Every early exit calls the callback synchronously, on the calling thread, and returns null
     * because no network Call is made.
     */
    override fun send(request: IoTRequest, callback: IoTCallback?): Call? {

         // check required all fields
        tracker.onSend(request)

        if(TextUtils.isEmpty(request.host)){
            val error = IoTSDKError(ErrorCode.NEED_DOMAIN)
            IoTLogger.e(logTag, "domain lost ${request.url}", error)
            callback?.onFailure(request, error)
            return null
        }

        // Checks the key and secret of the selected platform only. Either being empty stops the
        // send before any header is added.
        if (TextUtils.isEmpty(if (isSpecial) IoTCfgCenter.specialAppKey else IoTCfgCenter.appKey)
            || TextUtils.isEmpty(if (isSpecial) IoTCfgCenter.specialAppSecret else IoTCfgCenter.appSecret)){
            val error = IoTSDKError(ErrorCode.SDK_KEY_SECRET_ERROR)
            IoTLogger.e(logTag, "ak/sk lost ${request.url}", error)
            callback?.onFailure(request, error)
            return null
        }

        // With no callback there is no wrapper, so the reply is neither parsed nor tracked here
        // and no token retry can happen.
        val callbackImpl: CallbackImpl? = if (callback != null) CallbackImpl(request, callback) else null

       // auto add iot headers
        val headers = IoTRequestHeader(
            hostId = (if (isSpecial) IoTCfgCenter.specialAppKey else IoTCfgCenter.appKey)!!,
            hostStage = IoTCfgCenter.IOT_STAGE
        ).getHeaders()
        // Config headers overwrite any caller header with the same name.
        for (entry in headers.entries) {
            request.headers.put(entry.key, entry.value)
        }

        // Only IOT_AUTH requests carry a token. Other requests end up with an empty string.
        val token = if(request.apiAuthType == APIAuthType.IOT_AUTH) {
            val tk = if (isSpecial) {
                IoTUserInfoCenter.specialToken
            } else {
                IoTUserInfoCenter.token
            }
            (request.params["_IOT_TOKEN_"] ?: tk).toString().run {
                request.params.remove("_IOT_TOKEN_")
                // An empty token is answered locally with code 30314. For the normal platform the
                // refresh hook is also notified, but its result is ignored here.
                if(TextUtils.isEmpty(this)) {
                    IoTLogger.e(logTag, "token is empty: ${request.url}")
                    if(!isSpecial){
                        tokenInvalidCallback?.onTokenInvalid(
                            platformType, IoTSDKError(ErrorCode.API_TOKEN_INVALID)
                        )
                    }
                    callback?.onResponse(
                        request,
                        IoTResponseImpl(null, TOKEN_INVALIDATE_CODE, "token is empty")
                    )
                    return null
                }
                // Pre-send expiry check, normal platform only. Example: expire time 1000 with the
                // current time at 2000 counts as expired; an expire time of 0 or -1 is never
                // checked.
                if (!isSpecial
                    && IoTUserInfoCenter.accessTokenExpireTime > 0L && IoTUserInfoCenter
                        .accessTokenExpireTime < System.currentTimeMillis()
                ) {
                    if (tokenInvalidCallback != null
                        && tokenInvalidCallback!!.onTokenInvalid(
                            platformType,
                            IoTSDKError(ErrorCode.API_TOKEN_INVALID)
                        )
                    ) {
                        // After a successful refresh the stored token is read again. A per-request
                        // override is not reused at this point.
                        return@run IoTUserInfoCenter.token
                    }
                    // No hook, or a hook that returns false, yields a local 30314 "token is
                    // expired" response.
                    callback?.onResponse(
                        request,
                        IoTResponseImpl(null, TOKEN_INVALIDATE_CODE, "token is expired")
                    )
                    return null
                }
                this
            }
        } else{
            ""
        }

        //copy params to payload, and copy payload to request rawBody
        val payload = IoTRequestPayload(
            id = request.id,
            request = IoTRequestPayloadRequest(
                requestApiVersion = request.apiVersion!!,
                token = if(isSpecial) null else token,
                ifReturnUrl = IoTCfgCenter.IOT_LANGUAGE,
                clientUniqueKey = request.getClientUniqueKey(),
                bizToken = if (isSpecial) token else null,
            ),
            params = request.params.toMutableMap()
        )
        // After this, params is empty. The signature below therefore sees no body params, and
        // `CallbackImpl` restores them before any resend.
        request.body = payload
        request.params.clear()

        // content-type
        request.headers.put("Content-Type", "application/json; charset=utf-8")
        // The MD5 is taken over the same JSON serialization of the body, so the body must not
        // change after this line.
        val bodyByte = JsonUtils.toJsonString(request.body)
        val md5 = MessageDigestUtil.base64AndMD5(bodyByte)
        request.headers["Content-MD5"] = md5
        request.headers["Accept"] = "application/json; charset=utf-8"

        // Names the headers that `SignUtil` includes in the signature, together with the method,
        // path and MD5-bearing headers.
        val headsKeys: MutableList<String> = ArrayList<String>()
        headsKeys.add("x-ca-key")
        headsKeys.add("x-ca-timestamp")
        headsKeys.add("x-ca-nonce")
        val signature = SignUtil.sign(
            secretKey = if (isSpecial) IoTCfgCenter.specialAppSecret!! else IoTCfgCenter.appSecret!!,
            method = request.method.name,
            path = request.path,
            headers = request.headers,
            query = null,
            bodyParams = request.params,
            signHeadersKey = headsKeys
        )
        // Set last, so every header it covers is already in place.
        request.headers.put("x-ca-signature", signature)

       // sendAsync Request
        tracker.onRealSend(
            IoTRequestWrapper(
                request = request,
                callback = callbackImpl?.getIotCallback(),
                body = request.body as IoTRequestPayload
            )
        )
        // The first `send` builds the HTTP client. Later sends from this instance reuse it.
        return httpClientLazy.value.sendAsync(request, callbackImpl)
     }

    /**
     * Kotlin's default `lazy` is synchronized, so concurrent first sends still build one client.
     */
    private val httpClientLazy : Lazy<HttpAPIClient> = lazy { createHttpClient() }

    private fun createHttpClient(): HttpAPIClient {
        // Country code CHN prefers IPv4 addresses. Any other or missing country uses the system
        // resolver order.
        val dnsMode = if (IoTCfgCenter.IOT_COUNTRY?.isoCode == "CHN") {
            DnsSelector.Mode.IPV4_FIRST
        } else {
            DnsSelector.Mode.SYSTEM
        }
        val httpClient = HttpAPIClient(
            null,
            autoRedirect = true,
            dnsMode = dnsMode,
            protocol = Protocol.HTTP_1_1
        )
        return httpClient
    }

    companion object {
        private const val logTag = "IoTAPIClientImpl"
        /**
         * Reply code that triggers the refresh-and-resend path. It is also the code of the locally
         * built empty- or expired-token responses.
         */
        const val TOKEN_INVALIDATE_CODE = 30314
        const val REFRESH_TOKEN_INVALIDATE_CODE = 30326
        const val REFRESH_TOKEN_EXPIRED_CODE = 30327
        /**
         * Shared by all instances. A true return from `onTokenInvalid` means a new token is
         * available, which lets `send` continue and `CallbackImpl` resend.
         */
        var tokenInvalidCallback: IoTTokenInvalidRefreshCallback? = null
    }
}
