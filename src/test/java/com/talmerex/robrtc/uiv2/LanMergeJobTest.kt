package com.talmerex.robrtc.uiv2

import android.os.Looper
import android.widget.TextView
import com.ixleto.iot.appsdk.libaccount.OpenAccount
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.enums.Scheme
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libsdkcfg.IoTSDKInitResultCallback
import com.ixleto.iot.appsdk.libsdkcfg.IoTSmart
import com.ixleto.iot.appsdk.libsdkcfg.IoTSmartImpl
import com.ixleto.iot.appsdk.libuserdevicemgr.model.QuickBindDeviceReq
import com.talmerex.robrtc.R
import com.talmerex.robrtc.uiv2.activity.MainActivity
import com.talmerex.standin.CloudStandIn
import com.talmerex.standin.RobotApiStandIn
import com.talmerex.standin.RobotStandIn
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** MainActivity's merge of a bound cloud robot with the same robot found on the LAN (HostSettings.lanSearchIp). */
@RunWith(RobolectricTestRunner::class)
class LanMergeJobTest {
    companion object {
        @BeforeClass @JvmStatic fun searchThisMachine() { System.setProperty("robrtc.lanSearchIp", "127.0.0.1") }
    }

    private val cloud = CloudStandIn()
    private val robot = RobotStandIn()

    @After
    fun stop() { cloud.stop(); robot.stop() }

    private fun runUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        assertTrue(done())
    }

    private fun call(request: (IoTCallback) -> Unit) {
        var answered = false
        request(object : IoTCallback {
            override fun onFailure(request: IoTRequest?, exception: IoTSDKError) = throw AssertionError(exception)
            override fun onResponse(request: IoTRequest, response: IoTResponse) { answered = true }
        })
        runUntil { answered }
    }

    @Test
    fun aBoundRobotAlsoOnTheLanIsOneCardMarkedCloudAndLan() {
        robot.start(9000, 0)
        cloud.registerDevice(robot.cloudSpec())
        val port = cloud.start(0)
        val app = RuntimeEnvironment.getApplication()
        var initialised = false
        IoTSmartImpl.uninit(app)
        IoTSmart.init(app, IoTSmart.InitConfig(IoTSmart.AppKeyConfig("ak", "sk", Scheme.HTTP, "127.0.0.1:$port", false)),
            object : IoTSDKInitResultCallback {
                override fun onSuccess() { initialised = true }
                override fun onFailure(exception: IoTSDKError) = throw AssertionError(exception)
            })
        runUntil { initialised }
        call { OpenAccount.login(RobotApiStandIn.authCode("13800000003", RobotApiStandIn.DEFAULT_AUTH_SECRET), it) }
        call { GatewayAPIUtil.authRequest("/client/qrcode/quick/bind", QuickBindDeviceReq(robot.productKey, robot.deviceName, "1"), it, null) }

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        runUntil { main.robotAdapter.items.singleOrNull()?.let { it.lanDeviceInfo != null && it.wanDeviceInfo != null } == true }
        runUntil { main.findViewById<TextView>(R.id.tv_net)?.text == "公网/局域网" }
    }
}
