/*
 * Sends each IoTRequest as a JSON POST over OkHttp and reports the outcome through ICallback.
 * sendAsync serialises the body, copies the headers and applies any per-request timeout before
 * enqueueing. OkHttp's callback thread then maps each outcome: I/O errors and non-2xx statuses go
 * to onFailure, and body text goes to onResponse.
 */
package com.ixleto.iot.appsdk.libapiclient.httpclient

import com.ixleto.iot.appsdk.libapiclient.callback.ICallback
import com.ixleto.iot.appsdk.libapiclient.httpclient.http.DnsSelector
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * OkHttp transport: POSTs JsonUtils.toJsonString(request.body) with request.headers to
 * request.url. A non-2xx status or an I/O error goes to onFailure; otherwise the body text goes
 * to onResponse.
 *
 * @param baseClient client whose settings are reused, or null for a new one
 */
class HttpAPIClient(
    baseClient: OkHttpClient?,
    autoRedirect: Boolean,
    dnsMode: DnsSelector.Mode,
    protocol: Protocol,
) {
    /**
     * Reuses baseClient's pool and settings through newBuilder when given. HTTP/1.1 is always
     * appended, and distinct drops the duplicate: HTTP_2 gives [HTTP_2, HTTP_1_1], while HTTP_1_1
     * gives just [HTTP_1_1].
     */
    private val client: OkHttpClient = (baseClient?.newBuilder() ?: OkHttpClient.Builder())
        .followRedirects(autoRedirect)
        .followSslRedirects(autoRedirect)
        .dns(DnsSelector(dnsMode))
        .protocols(listOf(protocol, Protocol.HTTP_1_1).distinct())
        .build()

    fun sendAsync(request: IoTRequest, callback: ICallback?): Call {
        val body = JsonUtils.toJsonString(request.body)
        val builder = Request.Builder().url(request.url)
        for ((key, value) in request.headers) {
            builder.header(key, value)
        }
        // The media type comes from the Content-Type header; if it is absent or unparsable, the
        // body has none.
        builder.post(body.toRequestBody(request.headers["Content-Type"]?.toMediaTypeOrNull()))
        val call = client.newCall(builder.build())
        // Applies a whole-call deadline in milliseconds; with a null timeout the client's defaults
        // apply.
        request.timeout?.let { call.timeout().timeout(it, TimeUnit.MILLISECONDS) }
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // With a null callback, the call still runs but its result is dropped.
                callback?.onFailure(request, IoTSDKError(ErrorCode.NETWORK_REQUEST_ERROR.code, e.message, e))
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response on every branch, including the early return.
                response.use {
                    if (!it.isSuccessful) {
                        // The HTTP status and reason phrase become the error, e.g. 404 with Not
                        // Found.
                        callback?.onFailure(request, IoTSDKError(it.code, it.message))
                    } else {
                        val text = try {
                            it.body?.string() ?: ""
                        } catch (e: IOException) {
                            callback?.onFailure(request, IoTSDKError(ErrorCode.NETWORK_REQUEST_ERROR.code, e.message, e))
                            // A failed body read is reported only as a failure, never also as a
                            // response.
                            return
                        }
                        callback?.onResponse(request, text)
                    }
                }
            }
        })
        // The returned Call lets the caller cancel the request.
        return call
    }
}
