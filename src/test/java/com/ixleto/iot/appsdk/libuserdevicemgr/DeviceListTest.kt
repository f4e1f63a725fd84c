/*
 * Provides call, an internal helper that this package's tests use to await one gateway request. It
 * also checks that a robot bound through the quick-bind endpoint appears in the device list. The
 * test points the gateway at the cloud's local port over http, logs in by auth code, and stores
 * the session in IoTUserInfoCenter. It then binds and lists the devices, and the cloud is stopped
 * in finally even when an assertion fails.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import android.os.Looper
import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.config.IoTServiceHostMgr
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.utils.SharedPreferenceUtil
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceListReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceListResp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.QuickBindDeviceReq
import com.talmerex.standin.CloudStandIn
import com.talmerex.standin.RobotApiStandIn
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Sends one request and waits for its response data (or the error) */
internal fun call(send: (IoTCallback) -> Unit): Any? {
    // Counted down by either callback, so success and failure both end the wait.
    val latch = CountDownLatch(1)
    // Returned unchanged if no callback arrives within 20 s, which makes the caller's cast fail.
    var result: Any? = "no callback"
    send(object : IoTCallback {
        override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
            result = exception
            latch.countDown()
        }

        override fun onResponse(request: IoTRequest?, response: IoTResponse) {
            result = response.data
            latch.countDown()
        }
    })
    // callbacks made on the main thread come back through its looper
    val deadline = System.currentTimeMillis() + 20_000
    // Each await lasts at most 10 ms before the main looper is idled again. The loop ends at the
    // latch or the deadline and never throws on timeout.
    while (!latch.await(10, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
    }
    return result
}

@RunWith(RobolectricTestRunner::class)
class DeviceListTest {

    @Test
    fun boundRobotIsListedWithItsStatus() {
        val cloud = CloudStandIn()
        cloud.registerDevice(JSONObject().fluentPut("productKey", "pkX30").fluentPut("deviceName", "dog1").fluentPut("status", 1))
        val port = cloud.start(0)
        try {
            // Must run before the login request, which uses these settings to reach the cloud.
            SharedPreferenceUtil.init(RuntimeEnvironment.getApplication())
            IoTCfgCenter.appKey = "ak"
            IoTCfgCenter.appSecret = "sk"
            IoTServiceHostMgr.SERVICE_GATEWAY_PROTOCOL = "http"
            IoTServiceHostMgr.SERVICE_GATEWAY_DOMAIN = "127.0.0.1:$port"
            // The login response data is a JSONObject holding token, userId and
            // accessTokenExpireTime.
            val session = call {
                GatewayAPIUtil.noAuthRequest("/client/account/loginByAuthCode",
                    mapOf("authCode" to RobotApiStandIn.authCode("13800000000", RobotApiStandIn.DEFAULT_AUTH_SECRET)), it, null, null)
            } as JSONObject
            IoTUserInfoCenter.setUserInfo(session.getString("token"), session.getLong("userId"), session.getLong("accessTokenExpireTime"), null)
            // Binds dog1 to the signed-in user; the result is not checked.
            call { GatewayAPIUtil.authRequest("/client/qrcode/quick/bind", QuickBindDeviceReq("pkX30", "dog1", "1"), it, null) }

            val list = (call { UserDeviceMgr.getDeviceList(DeviceListReq(1, 20, null), it) } as DeviceListResp).data
            // Only the bound device may be listed.
            assertEquals(listOf("pkX30dog1"), list.map { it.iotId })
            // The status must be the 1 given at registration.
            assertEquals(1, list[0].status)
            // No nickname was registered, and the listed nickName is expected to equal the
            // deviceName dog1.
            assertEquals("dog1", list[0].nickName)
        } finally {
            cloud.stop()
        }
    }
}
