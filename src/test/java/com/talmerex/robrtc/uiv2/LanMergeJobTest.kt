/*
 * Checks that a robot bound in the cloud and also found by LAN search at the loopback address
 * shows as one card carrying both its LAN and cloud entries, labelled "公网/局域网" (public
 * network/LAN). The system property is set once before any test, and before MainActivity is built,
 * so the search targets this machine.
 */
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

    @Test
    fun aBoundRobotAlsoOnTheLanIsOneCardMarkedCloudAndLan() {
        robot.start(9000, 0)
        register(cloud, robot)
        val port = cloud.start(0)
        signInAndBind(port, "13800000003", robot)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // singleOrNull requires exactly one card. If the LAN and cloud entries were not merged,
        // two cards would appear and the condition would stay false.
        runUntil { main.robotAdapter.items.singleOrNull()?.let { it.lanDeviceInfo != null && it.wanDeviceInfo != null } == true }
        runUntil { main.findViewById<TextView>(R.id.tv_net)?.text == "公网/局域网" }
    }
}
