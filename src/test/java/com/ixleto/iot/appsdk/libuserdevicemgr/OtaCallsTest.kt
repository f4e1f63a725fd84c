package com.ixleto.iot.appsdk.libuserdevicemgr

import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libuserdevicemgr.model.AppOTAReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.AppOTARsp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.OTADeviceReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.OTAProgressRsp
import com.talmerex.robrtc.uiv2.signIn
import com.talmerex.standin.CloudStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The OTA calls no screen makes: a firmware upgrade's progress and the app's version check. */
@RunWith(RobolectricTestRunner::class)
class OtaCallsTest {
    private val cloud = CloudStandIn()

    @After
    fun stop() = cloud.stop()

    @Test
    fun upgradeProgressAndAppVersion() {
        // The requests below address this device as pkX30dog1, its product key followed by its
        // device name.
        cloud.registerDevice(JSONObject().fluentPut("productKey", "pkX30").fluentPut("deviceName", "dog1")
            .fluentPut("firmware", mapOf("moduleName" to "main", "version" to "1.0", "newVersion" to "1.1")))
        cloud.apps["robrtc"] = "2.1.0"
        signIn(cloud.start(0), "13800000042")
        val device = OTADeviceReq("pkX30dog1", "main")

        val idle = call { DeviceOTAMgr.checkProgress(device, it) } as OTAProgressRsp
        assertEquals(0 to "IDLE", idle.step to idle.status)
        call { DeviceOTAMgr.confirmUpgrade(device, it) }
        assertEquals("UPGRADING", (call { DeviceOTAMgr.checkProgress(device, it) } as OTAProgressRsp).status)

        val app = call { DeviceOTAMgr.checkAppVersion(AppOTAReq("robrtc", "2.0.0"), it) } as AppOTARsp
        assertEquals("robrtc" to "2.1.0", app.moduleName to app.version)
        // A client already at the newest version gets null rather than an AppOTARsp, meaning there
        // is nothing to update.
        assertNull(call { DeviceOTAMgr.checkAppVersion(AppOTAReq("robrtc", "2.1.0"), it) })

        assertEquals(36111, (call { DeviceOTAMgr.checkProgress(OTADeviceReq("nosuch", "main"), it) } as IoTSDKError).code)
    }
}
