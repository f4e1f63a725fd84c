/*
 * Runs register, login and device calls through the app's ApiService against RobotApiStandIn. The
 * base URL is set in the robrtc.apiBaseUrl system property before the service is created. MMKV is
 * initialised because the device calls only succeed once the login token is stored under KEY_TOKEN
 * in its default store. A java.util.logging handler captures OkHttp's log, so the test can check
 * what the requests write there. The server is stopped in finally, even when an assertion fails.
 */
package com.talmerex.standin

import android.app.Application
import com.talmerex.robrtc.bean.DeviceBindRequest
import com.talmerex.robrtc.bean.DeviceListRequest
import com.talmerex.robrtc.bean.GetCodeRequest
import com.talmerex.robrtc.bean.LoginRequest
import com.talmerex.robrtc.bean.RegisterRequest
import com.talmerex.robrtc.constant.Constant.KEY_TOKEN
import com.talmerex.robrtc.http.ApiService
import com.tencent.mmkv.MMKV
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Self-account jobs through the app's ApiService and RetrofitClient against the robot API stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RobotApiLoginTest {

    @Test
    fun registerLoginAndListRobotsThroughApiService() {
        // Uses the same secret that verifyAuthCode takes below, so the issued auth code can be
        // checked.
        val server = RobotApiStandIn(RobotApiStandIn.DEFAULT_AUTH_SECRET)
        // start(0) is given port 0, and the port it returns goes into the base URL.
        System.setProperty("robrtc.apiBaseUrl", "http://127.0.0.1:${server.start(0)}/")
        MMKV.initialize(RuntimeEnvironment.getApplication())
        // OkHttp's logging interceptor writes to this logger off Android
        val okHttpLog = Logger.getLogger("okhttp3.OkHttpClient")
        val logged = StringBuilder()
        okHttpLog.addHandler(object : Handler() {
            override fun publish(record: LogRecord) { logged.append(record.message).append('\n') }
            override fun flush() {}
            override fun close() {}
        })
        try {
            val api = ApiService.create()
            assertEquals(0, api.getCode(GetCodeRequest("13900000000")).execute().body()!!.code)
            val code = server.lastCode("13900000000")!!
            assertEquals(0, api.register(RegisterRequest("bob", "pw", "13900000000", code)).execute().body()!!.code)
            // A wrong password still produces a response body, with code 403 inside it.
            assertEquals(403, api.login(LoginRequest(name = "bob", password = "bad")).execute().body()!!.code)
            val login = api.login(LoginRequest(name = "bob", password = "pw")).execute().body()!!
            // The auth code returned by login must verify back to the registered phone number.
            assertEquals("13900000000", RobotApiStandIn.verifyAuthCode(login.data.authCode, RobotApiStandIn.DEFAULT_AUTH_SECRET))

            // The device calls carry the saved token through RetrofitClient's interceptor.
            assertEquals(401, api.deviceBind(DeviceBindRequest("pk1_robot1")).execute().body()!!.code)
            // Once the token is stored, the same bind call is accepted.
            MMKV.defaultMMKV().encode(KEY_TOKEN, login.data.token)
            assertEquals(0, api.deviceBind(DeviceBindRequest("pk1_robot1")).execute().body()!!.code)
            val robots = api.getDeviceList(DeviceListRequest(pageNo = 1)).execute().body()!!.data.data
            // Binding "pk1_robot1" lists the robot as iotId "pk1robot1", without the underscore.
            assertEquals(listOf("pk1robot1"), robots.map { it.iotId })

            // requests are logged without their bodies, so no password is in the log
            assertTrue(logged.contains("--> POST"))
            // The logger shows "--> POST" lines but never the word "password", even though login
            // sent one.
            assertFalse(logged.contains("password"))
        } finally {
            server.stop()
        }
    }
}
