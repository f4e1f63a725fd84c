package com.talmerex.robrtc.uiv2

import android.os.Looper
import com.ixleto.iot.appsdk.libaccount.OpenAccount
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libapiclient.enums.Scheme
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libsdkcfg.IoTSDKInitResultCallback
import com.ixleto.iot.appsdk.libsdkcfg.IoTSmart
import com.ixleto.iot.appsdk.libsdkcfg.IoTSmartImpl
import com.ixleto.iot.appsdk.libuserdevicemgr.model.QuickBindDeviceReq
import com.talmerex.standin.RobotApiStandIn
import com.talmerex.standin.RobotStandIn
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the main looper, where the SDK's callbacks and the screens' effects arrive, until done. */
internal fun runUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(10)
    }
    assertTrue(done())
}

/** Sends one SDK request and waits for its success. */
internal fun call(request: (IoTCallback) -> Unit) {
    var answered = false
    request(object : IoTCallback {
        override fun onFailure(request: IoTRequest?, exception: IoTSDKError) = throw AssertionError(exception)
        override fun onResponse(request: IoTRequest, response: IoTResponse) { answered = true }
    })
    runUntil { answered }
}

/** Starts the SDK against the cloud stand-in on port, signs the account in and binds the robot to it. */
internal fun signInAndBind(port: Int, account: String, robot: RobotStandIn) {
    val app = RuntimeEnvironment.getApplication()
    var initialised = false
    IoTSmartImpl.uninit(app)
    IoTSmart.init(app, IoTSmart.InitConfig(IoTSmart.AppKeyConfig("ak", "sk", Scheme.HTTP, "127.0.0.1:$port", false)),
        object : IoTSDKInitResultCallback {
            override fun onSuccess() { initialised = true }
            override fun onFailure(exception: IoTSDKError) = throw AssertionError(exception)
        })
    runUntil { initialised }
    call { OpenAccount.login(RobotApiStandIn.authCode(account, RobotApiStandIn.DEFAULT_AUTH_SECRET), it) }
    call { GatewayAPIUtil.authRequest("/client/qrcode/quick/bind", QuickBindDeviceReq(robot.productKey, robot.deviceName, "1"), it, null) }
}
