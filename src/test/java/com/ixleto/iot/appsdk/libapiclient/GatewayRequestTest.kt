/*
 * Checks GatewayAPIUtil.authRequest end to end against a local HttpServer, with the SDK's gateway
 * host, app key, app secret and user token set to test values. The echo handler recomputes the
 * Content-MD5 and the HMAC-SHA256 signature from the received headers and body, and hands out a
 * queued reply only when all of them match. Three calls then expect a success, a business error
 * and a truncated reply reported as a network error. A last call goes to a handler that always
 * answers with the token-invalid code, and checks that a reported refresh leads to exactly one
 * resend.
 */
package com.ixleto.iot.appsdk.libapiclient

import android.app.Application
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.callback.IoTTokenInvalidRefreshCallback
import com.ixleto.iot.appsdk.libapiclient.httpclient.IoTAPIClientImpl
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.config.IoTServiceHostMgr
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.enums.CloudPlatformTypeEnum
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.utils.SharedPreferenceUtil
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GatewayRequestTest {

    /** Sends one request through GatewayAPIUtil; returns the response or the error. */
    private fun call(path: String = "/client/test/echo"): Any {
        val latch = CountDownLatch(1)
        // Stays a String if no callback arrives within the wait, so the caller's cast then fails.
        var result: Any = "no callback"
        GatewayAPIUtil.authRequest(path, mapOf("a" to 1), object : IoTCallback {
            override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                result = exception
                latch.countDown()
            }

            override fun onResponse(request: IoTRequest, response: IoTResponse) {
                result = response
                latch.countDown()
            }
        }, null)
        // The await result is ignored; a timeout shows up through the returned value.
        latch.await(10, TimeUnit.SECONDS)
        return result
    }

    @Test
    fun signedRequestReachesServerAndRepliesComeBack() {
        // Replies are consumed in order, one per valid request; once they run out, the handler
        // sends a truncated reply.
        val replies = ArrayDeque(listOf("""{"code":200,"message":"ok","data":{"n":1}}""", """{"code":30100,"message":"denied"}"""))
        // Port 0 lets the system pick a free port, which is read back when the domain is set.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/client/test/echo") { exchange ->
            if (replies.isEmpty()) {
                // a reply cut off before its announced length
                exchange.sendResponseHeaders(200, 100)
                // Only 7 of the 100 announced bytes are sent before the exchange closes.
                exchange.responseBody.write("{\"code\"".toByteArray())
                exchange.close()
                return@createContext
            }
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val h = exchange.requestHeaders
            // Content-MD5 is the Base64 of the MD5 digest of the body bytes.
            val md5 = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(body.toByteArray()))
            // The signed text is the method, Accept, body MD5, Content-Type and an empty line,
            // then the three x-ca headers as name:value lines in this order, then the path. Any
            // header that differs changes the signature.
            val toSign = "POST\n${h.getFirst("Accept")}\n$md5\n${h.getFirst("Content-Type")}\n\n" +
                listOf("x-ca-key", "x-ca-nonce", "x-ca-timestamp").joinToString("") { "$it:${h.getFirst(it)}\n" } +
                exchange.requestURI.path
            // Keyed with the same secret that is set as appSecret below.
            val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec("sk".toByteArray(), "HmacSHA256")) }
            val signature = Base64.getEncoder().encodeToString(mac.doFinal(toSign.toByteArray()))
            val payload = JSON.parseObject(body)
            val valid = h.getFirst("Content-MD5") == md5 && h.getFirst("x-ca-signature") == signature &&
                h.getFirst("x-ca-key") == "ak" && payload.getJSONObject("request").getString("token") == "tk" &&
                payload.getJSONObject("params").getIntValue("a") == 1
            // A request that fails the checks leaves the queue untouched and gets code -1.
            val reply = (if (valid) replies.removeFirst() else """{"code":-1,"message":"bad envelope"}""").toByteArray()
            exchange.sendResponseHeaders(200, reply.size.toLong())
            exchange.responseBody.use { it.write(reply) }
        }
        val refused = AtomicInteger()
        // Always answers with the token-invalid code and counts each hit.
        server.createContext("/client/test/refused") { exchange ->
            refused.incrementAndGet()
            val reply = """{"code":${IoTAPIClientImpl.TOKEN_INVALIDATE_CODE},"message":"token invalid"}""".toByteArray()
            exchange.sendResponseHeaders(200, reply.size.toLong())
            exchange.responseBody.use { it.write(reply) }
        }
        server.start()
        try {
            SharedPreferenceUtil.init(RuntimeEnvironment.getApplication())
            IoTCfgCenter.appKey = "ak"
            IoTCfgCenter.appSecret = "sk"
            IoTServiceHostMgr.SERVICE_GATEWAY_PROTOCOL = "http"
            IoTServiceHostMgr.SERVICE_GATEWAY_DOMAIN = "127.0.0.1:${server.address.port}"
            // This is the token the echo handler checks for.
            IoTUserInfoCenter.setUserInfo("tk", 1L, System.currentTimeMillis() + 60_000L, null)

            val ok = call() as IoTResponse
            assertEquals(1, (ok.data as JSONObject).getIntValue("n"))
            // The second reply's nonzero code and message come back as an IoTSDKError.
            val error = call() as IoTSDKError
            assertEquals(30100, error.code)
            assertEquals("denied", error.message)
            // The replies are used up, so this call meets the truncated reply.
            assertEquals(ErrorCode.NETWORK_REQUEST_ERROR.code, (call() as IoTSDKError).code)

            // the token is said to be refreshed, yet the server still refuses it: one resend, then the refusal comes back
            IoTAPIClientImpl.tokenInvalidCallback = object : IoTTokenInvalidRefreshCallback {
                // Returning true reports the refresh as done.
                override fun onTokenInvalid(sdkMoe: CloudPlatformTypeEnum, error: IoTSDKError?) = true
            }
            assertEquals(IoTAPIClientImpl.TOKEN_INVALIDATE_CODE, (call("/client/test/refused") as IoTSDKError).code)
            // One first attempt plus exactly one resend.
            assertEquals(2, refused.get())
        } finally {
            // Static state is reset and the server stopped even when an assertion fails.
            IoTAPIClientImpl.tokenInvalidCallback = null
            server.stop(0)
        }
    }
}
