package com.talmerex.robrtc.uiv2

import android.os.Looper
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
import com.ixleto.iot.appsdk.libthing.PanelDevice
import com.ixleto.iot.appsdk.libthing.callback.IPanelCallback
import com.ixleto.iot.appsdk.libuserdevicemgr.UserDeviceMgr
import com.ixleto.iot.appsdk.libuserdevicemgr.model.QuickBindDeviceReq
import com.talmerex.libext.bean.CommonDeviceInfo
import com.talmerex.robrtc.uiv2.activity.MainActivity
import com.talmerex.standin.CloudStandIn
import com.talmerex.standin.RobotApiStandIn
import com.talmerex.standin.RobotStandIn
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Signaling notifications from the cloud stand-in's hub and the robot stand-in, in-process. */
@RunWith(RobolectricTestRunner::class)
class DeviceNotificationJobTest {
    private val cloud = CloudStandIn()
    private val robot = RobotStandIn()

    @After
    fun stop() {
        cloud.stop()
        robot.stop()
    }

    @Test
    fun propertySetIsConfirmedByTheRobotsPushAndUnbindDropsTheRobotFromTheList() {
        robot.start(0, 0)
        register(cloud, robot)
        val port = cloud.start(0)
        signInAndBind(port, "13800000002", robot)
        // The iotId is the product key followed by the device name, the same form the OTA test
        // queries with.
        val iotId = robot.productKey + robot.deviceName

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        runUntil { main.robotAdapter.items.singleOrNull()?.battery == 80 }
        assertEquals(CommonDeviceInfo.DeviceType.X30, main.robotAdapter.items[0].deviceType)

        // The variable stays null until onComplete runs, which is what the poll below waits for.
        // After that, its value is the success flag.
        var set: Any? = null
        PanelDevice(iotId, robot.productKey, robot.deviceName, "1").setProperties(mapOf("VideoCodec" to "H265"), object : IPanelCallback {
            override fun onComplete(success: Boolean, data: Any?) { set = success }
        })
        runUntil { set != null }
        assertEquals(true, set)
        assertEquals("H265", robot.properties.getString("VideoCodec"))

        call { UserDeviceMgr.deviceUnbind(iotId, it) }
        // The card disappears after an unbind made outside the screen, with no refresh clicked.
        runUntil { main.robotAdapter.items.isEmpty() }
    }
}
